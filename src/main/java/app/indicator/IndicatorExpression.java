/*
 * Parses text of the form name(arg,arg,...) with an optional part after ';': the text before the
 * first '(' becomes indicator, the text after the first ';' becomes suffix, and each token between
 * the first '(' and the last ')' becomes a Number or, when not numeric, a nested
 * IndicatorExpression parsed the same way.
 */
package app.indicator;

import com.valletro.util.Tokenizer;
import com.valletro.util.TokenizerFactory;

import java.util.ArrayList;

public class IndicatorExpression {
   public ArrayList<Object> args = new ArrayList();
   public String expression;
   public String indicator;
   public String suffix;

   /**
    * Tries int, then long, then float, then double, and keeps the first that parses; for example
    * "14" gives Integer 14, "2.5" gives Float 2.5 and "abc" gives defaultValue.
    */
   private static Number parseNumber(String str, int defaultValue) {
      Number number = defaultValue;

      try {
         return Integer.parseInt(str);
      } catch (NumberFormatException e) {
         try {
            number = Long.parseLong(str);
         } catch (NumberFormatException ee) {
            try {
               number = Float.parseFloat(str);
            } catch (NumberFormatException eee) {
               try {
                  number = Double.parseDouble(str);
               } catch (NumberFormatException eeee) {
                  number = defaultValue;
               }
            }
         }
      }
      return number;
   }

   /**
    * Strips one outer pair only when both ends match and the length is at least 2, so "(x)"
    * becomes "x" while "(x" is returned as is.
    */
   public static String unwrap(String s, char front, char back) {
      boolean wrapped = s.length() >= 2 && s.charAt(0) == front && s.charAt(s.length() - 1) == back;
      String result = s;
      if (wrapped) {
         result = s.substring(1, s.length() - 1);
      }
      return result;
   }

   public <T> T getArgOrDefault(int i, T t) {
      T result = t;
      if (i < this.args.size()) {
         // The cast is unchecked, so a wrong T only fails where the caller uses the result; a null
         // entry falls back to t.
         t = (T) this.args.get(i);
         if (t != null) {
            result = t;
         }
      }
      return result;
   }

   public void parse(String text) {
      if (text == null) {
         this.expression = "ERROR";
         this.indicator = this.expression;
      } else {
         this.expression = text;
         String[] parts = text.split(";");
         if (parts.length > 1) {
            this.suffix = parts[1];
         }

         // 40 and 41 are the char codes of '(' and ')'; with no '(' or with the last ')' before
         // it, indicator is not assigned and no args are added.
         int open = text.indexOf(40);
         int close = text.lastIndexOf(41);
         if (open >= 0 && open <= close) {
            this.indicator = text.substring(0, open);
            Tokenizer tokenizer = TokenizerFactory.createAuto(text.substring(open + 1, close), ",");
            tokenizer.setDelimiters('(', ')');
            tokenizer.setEnabled(true);

            while (true) {
               while (tokenizer.hasNext()) {
                  text = tokenizer.nextToken();
                  String arg = unwrap(text, '(', ')');
                  Number number = parseNumber(arg, Integer.MIN_VALUE);
                  // Integer.MIN_VALUE is the not-a-number marker, so an argument whose int value
                  // equals it is parsed as a nested expression too. args is never cleared, so
                  // parsing twice on one instance appends.
                  if (number.intValue() != Integer.MIN_VALUE) {
                     this.args.add(number);
                  } else {
                     // arguments that are not numbers are nested expressions
                     IndicatorExpression nested = new IndicatorExpression();
                     nested.parse(arg);
                     this.args.add(nested);
                  }
               }

               return;
            }
         }
      }

   }

   @Override
   public String toString() {
      return "Indicator: " + this.indicator + "   Expression: " + this.expression;
   }
}
