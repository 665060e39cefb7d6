/*
 * Turns an operator code from SingleFieldFilter and a threshold into an ICondition whose evaluate
 * compares one field value against that threshold. Each created condition captures its threshold
 * once and reuses it on every call. Operator codes other than the four handled ones yield null
 * instead of a condition.
 */
package com.valletro.struc.filter;

public class ConditionFactory
{
  public static ICondition createCondition(byte bOperator, final Object oThreshold)
  {
    ICondition oCon;
    if (bOperator == SingleFieldFilter.OPERATOR_GREATER)
    {
      oCon = new ICondition()
      {
        @Override
        public boolean evaluate(Object oValue)
        {
          boolean result = false;

          // The value's runtime type also picks the cast for the threshold, so the threshold must
          // be the same boxed type: a Double value with an Integer threshold throws
          // ClassCastException. Unlisted types such as Byte fall through and give false; value 7
          // with threshold 5 gives true.
          if (oValue instanceof Integer)
          {
            result = ((Integer) oValue) > ((Integer) oThreshold);
          }
          else if (oValue instanceof Double)
          {
            result = (Double) oValue > (Double) oThreshold;
          }
          else if (oValue instanceof Float)
          {
            result = (Float) oValue > (Float) oThreshold;
          }
          else if (oValue instanceof Short)
          {
            result = (Short) oValue > (Short) oThreshold;
          }
          else if (oValue instanceof Long)
          {
            result = (Long) oValue > (Long) oThreshold;
          }
          else if (oValue instanceof Character)
          {
            result = (Character) oValue > (Character) oThreshold;
          }
          else if (oValue instanceof CharSequence)
          {
            throw new UnsupportedOperationException("unsupport CharSequence data type for Greater operator");
          }

          return result;
        }
      };
    }
    else if (bOperator == SingleFieldFilter.OPERATOR_LESS)
    {
      oCon = new ICondition()
      {
        @Override
        public boolean evaluate(Object oValue)
        {
          boolean result = false;

          // Same type dispatch as the greater case with the comparison reversed; a null value
          // matches no instanceof check and yields false.
          if (oValue instanceof Integer)
          {
            result = ((Integer) oValue) < ((Integer) oThreshold);
          }
          else if (oValue instanceof Double)
          {
            result = (Double) oValue < (Double) oThreshold;
          }
          else if (oValue instanceof Float)
          {
            result = (Float) oValue < (Float) oThreshold;
          }
          else if (oValue instanceof Short)
          {
            result = (Short) oValue < (Short) oThreshold;
          }
          else if (oValue instanceof Long)
          {
            result = (Long) oValue < (Long) oThreshold;
          }
          else if (oValue instanceof Character)
          {
            result = (Character) oValue < (Character) oThreshold;
          }
          else if (oValue instanceof CharSequence)
          {
            throw new UnsupportedOperationException("unsupport CharSequence data type for Less operator");
          }

          return result;
        }
      };

    }
    else if (bOperator == SingleFieldFilter.OPERATOR_EQUAL)
    { 
        oCon = new ICondition()
        {
          @Override
          public boolean evaluate(Object oValue)
          {
            // Object.equals needs matching boxed types, so Integer 5 against Long 5 is unequal; a
            // null value throws NullPointerException.
            return oValue.equals(oThreshold);
          }
        };
    }
    else if (bOperator == SingleFieldFilter.OPERATOR_UNEQUAL)
    { 
        oCon = new ICondition()
        {
          @Override
          public boolean evaluate(Object oValue)
          {
            return !oValue.equals(oThreshold);
          }
        };
    }
    else
    {
      // SingleFieldFilter's operator constructor stores this null as its condition.
      oCon = null;
    }

    return oCon;
  }
}
