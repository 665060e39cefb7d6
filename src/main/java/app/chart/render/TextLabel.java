package app.chart.render;

import android.content.Context;

import org.achartengine.model.XYLabel;

/**
 * A label of a combined chart axis: text with its colour and offsets and the grid line drawn through it.
 */
public class TextLabel extends XYLabel {

    public TextLabel() {
        super();
    }

    public TextLabel(Context context) {
        super(context);
    }

    @Override
    public TextLabel setText(String text) {
        super.setText(text);
        return this;
    }
}
