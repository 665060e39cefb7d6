/*
 * Mutable text with a flag; isSelected and setSelected read and write the enabled field, which
 * starts false.
 */
package app.bubble;

public class TextFlagHolder{

    public String getText(){
        return text;
    }

    public boolean isSelected(){
        return enabled;
    }

    public void setText(String text){
        this.text = text;
    }

    public void setSelected(boolean enabled){
        this.enabled = enabled;
    }

    private String  text;
    private boolean enabled;
}
