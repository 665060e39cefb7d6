package com.valletro.mwinner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import java.util.EventListener;

/**
 * The bid side of the queue: drawn like the ask side, and after each draw it tells its listener
 * where the columns end so headers can line up with them.
 */
public class BidQueueView extends AskQueueView {

    public interface BidQueueViewEventListener extends EventListener {
        public void onBidQueueViewDraw(int[] x);
    }

    /**
     * The same callback under the name the broker screens implement.
     */
    public interface BidQueueListener extends BidQueueViewEventListener {
        public void onQueueColumnPositionsBid(int[] positions);

        default void onBidQueueViewDraw(int[] x) {
            onQueueColumnPositionsBid(x);
        }
    }

    private BidQueueViewEventListener listener;

    public BidQueueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBidQueueViewEventListener(BidQueueViewEventListener listener) {
        this.listener = listener;
    }

    /**
     * Empties the shown rows.
     */
    public void clearCells() {
        for (int i = 0; i < getMaxLine(); i++) {
            setRow(i, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null) {
            listener.onBidQueueViewDraw(getTextX());
        }
    }
}
