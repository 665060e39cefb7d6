package app.model;

/**
 * One entry of the broker's reference data: a code (order type, status, error code ...), its id,
 * its text in English, traditional and simplified Chinese (language index 0, 1, 2), and for error
 * codes the buttons to offer: keys are label ids, values the actions.
 */
public class OrderLabel {
    public int id;
    public String code;
    public String[] texts;
    public int[] keys;
    public int[] values;

    public String getText(int languageIndex) {
        if (texts == null || texts.length == 0) {
            return code;
        }
        return texts[languageIndex >= 0 && languageIndex < texts.length ? languageIndex : 0];
    }

    public String getLabel(int languageIndex) {
        return getText(languageIndex);
    }
}
