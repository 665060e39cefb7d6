package u8;

import com.valletro.dzh.R;

/**
 * Styleable attributes of the speech bubble view.
 */
public final class BubbleStyleable {
    public static final int[] SpeechBubbleView = R.styleable.SpeechBubbleView;

    private BubbleStyleable() {
    }
}
