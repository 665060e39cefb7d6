/*
 * Draws a grid of text cells from two fixed arrays, filling highlighted cells with a theme colour
 * and optionally shrinking text to fit its cell. Each setter writes to the arrays and calls
 * invalidate, so onDraw repaints from that shared state. Indexes run row by row, left cell then
 * right.
 */
package com.valletro.mwinner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import app.theme.ThemeResourceSets;

import java.util.EventListener;

/**
 * One side of the broker queue: maxLine rows of two cells (cell i is row i / 2, column i % 2), each
 * holding a broker id or a price header, any of them highlighted. After each draw the listener is
 * told where the two columns start.
 */
public class BrokerQueueView extends View {

    public interface BrokerQueueEventListener extends EventListener {
        public void onBrokerQueueEvent(int[] x);
    }

    /**
     * The same callback under the name the broker screen implements.
     */
    public interface BrokerQueueListener extends BrokerQueueEventListener {
        public void onBrokerColumnPositions(int[] positions);

        default void onBrokerQueueEvent(int[] x) {
            onBrokerColumnPositions(x);
        }
    }

    /**
     * Forty cells is twenty rows of two; setMaxLine caps maxLine at twenty, so onDraw's highest
     * index, maxLine * 2 - 1, stays within both arrays.
     */
    private static final int MAX_CELLS = 40;

    private final String[] texts = new String[MAX_CELLS];
    private final boolean[] highlighted = new boolean[MAX_CELLS];
    private int maxLine = 5;
    private boolean autoResize;
    private int highlightColor;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint();
    private BrokerQueueEventListener listener;

    public BrokerQueueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starting every cell as an empty string means measureText and drawText never get null for
        // cells that were never set.
        for (int i = 0; i < MAX_CELLS; i++) {
            texts[i] = "";
        }
        // The text colour is read once here for the current AppUtils.marketType; only the
        // highlight colour can be changed later.
        textPaint.setColor(context.getResources().getColor(ThemeResourceSets.blackOrangePink[AppUtils.marketType]));
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.teletext_quote_item_text_size));
        highlightColor = context.getResources().getColor(ThemeResourceSets.teletextBlueBgPalette[AppUtils.marketType]);
    }

    public void setBrokerQueueViewEventListener(BrokerQueueEventListener listener) {
        this.listener = listener;
    }

    public int getMaxLine() {
        return maxLine;
    }

    public void setMaxLine(int maxLine) {
        // For example, setMaxLine(30) stores 20. A value of zero or below makes onDraw draw no
        // cells.
        this.maxLine = Math.min(maxLine, MAX_CELLS / 2);
        invalidate();
    }

    /**
     * Long texts shrink to fit their cell.
     */
    public void setIsAutoResize(boolean autoResize) {
        // Calls no invalidate, so the change shows on the next draw.
        this.autoResize = autoResize;
    }

    public void setRowText(int index, String text) {
        // The index is not checked, so it must lie within 0 to 39 or the array access throws.
        texts[index] = text == null ? "" : text;
        invalidate();
    }

    public void setText(int index, String text) {
        setRowText(index, text);
    }

    public void setRowHighlighted(int index, boolean isHighlighted) {
        highlighted[index] = isHighlighted;
        invalidate();
    }

    public void setHighlighted(int index, boolean isHighlighted) {
        setRowHighlighted(index, isHighlighted);
    }

    /**
     * The colour resource the highlighted cells are filled with.
     */
    public void setHighlightBackground(int colorRes) {
        highlightColor = getResources().getColor(colorRes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Integer division, so leftover pixels stay blank at the bottom; Math.max keeps a zero or
        // negative maxLine from dividing by zero.
        int rowHeight = getHeight() / Math.max(maxLine, 1);
        int cellWidth = width / 2;
        // Two density-independent pixels; at 320 dpi this gives 4.
        int padding = 2 * getResources().getDisplayMetrics().densityDpi / 160;
        int[] columnX = {padding, cellWidth + padding};
        float textSize = getResources().getDimension(R.dimen.teletext_quote_item_text_size);
        Rect bounds = new Rect();
        fillPaint.setColor(highlightColor);
        for (int i = 0; i < maxLine * 2; i++) {
            int row = i / 2;
            int column = i % 2;
            int top = row * rowHeight;
            if (highlighted[i]) {
                canvas.drawRect(column * cellWidth, top, (column + 1) * cellWidth, top + rowHeight, fillPaint);
            }
            // Resets the size for every cell, because a shrink for the previous cell would
            // otherwise carry over.
            textPaint.setTextSize(textSize);
            if (autoResize) {
                float textWidth = textPaint.measureText(texts[i]);
                int available = cellWidth - 2 * padding;
                if (textWidth > available && textWidth > 0) {
                    // Scales the size so the text just fills the cell. For example, at size 30 a
                    // 120-pixel text in a 100-pixel cell is drawn at size 25.
                    textPaint.setTextSize(textSize * available / textWidth);
                }
            }
            // Measured after any shrink, so the baseline matches the size this cell is drawn at.
            textPaint.getTextBounds("A", 0, 1, bounds);
            // Centres the cap height in the row.
            float baseline = top + (rowHeight - bounds.top) / 2f;
            canvas.drawText(texts[i], columnX[column], baseline, textPaint);
        }
        // A new array is built on each draw, so a listener that keeps it does not see later values
        // change.
        if (listener != null) {
            listener.onBrokerQueueEvent(columnX);
        }
    }
}
