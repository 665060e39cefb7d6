/*
 * Contract that splits input into tokens, formats values and normalizes keys.
 */
package chart;

public interface StringResolver extends LegacyDataMaster {
    String[] tokenize(String input);

    String formatValue(CharSequence val);

    String normalizeKey(CharSequence key);
}
