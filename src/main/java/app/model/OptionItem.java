package app.model;

/**
 * One choice in a picker list: its text (and a second label), whether it is selected; in option
 * lists also a description and whether it is disabled.
 */
public class OptionItem {
    public String text;
    public String label;
    public boolean selected;
    public String description;
    public boolean disabled;

    public OptionItem() {
    }

    public OptionItem(String text, String label, boolean selected) {
        this.text = text;
        this.label = label;
        this.selected = selected;
    }
}
