/*
 * String resolver that returns null from every method, so callers get null tokens, formatted
 * values and keys.
 */
package chart;

public class NullStringResolver implements StringResolver {
    @Override
    public String[] tokenize(String input) {
        return null;
    }

    @Override
    public String formatValue(CharSequence val) {
        return null;
    }

    @Override
    public String normalizeKey(CharSequence key) {
        return null;
    }
}
