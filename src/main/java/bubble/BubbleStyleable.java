/*
 * Mirrors the bubble view's styleable array and the positions of its bubbleIndex and bubbleLevel
 * attributes in that array.
 */
package bubble;

import com.valletro.dzh.R;

/**
 * Styleable attributes of the bubble view.
 */
public final class BubbleStyleable {
    public static final int[] BubbleView = R.styleable.BubbleView;
    public static final int BubbleView_index = R.styleable.BubbleView_bubbleIndex;
    public static final int BubbleView_level = R.styleable.BubbleView_bubbleLevel;

    private BubbleStyleable() {
    }
}
