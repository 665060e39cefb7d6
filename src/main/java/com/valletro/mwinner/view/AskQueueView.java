/*
 * Draws up to maxLine rows of a two-column text table, the first column right-aligned at 68% of
 * the width and the second at the right edge. Row text lives in askQueue and is replaced through
 * setAskQueueRow; setRowHighlighted marks a row and posts that row's clear task one second ahead,
 * so a highlight fades back on its own. onDraw lays out rows from the measured size, paints
 * highlight boxes first and text over them. Storage is fixed at ten rows, so maxLine must stay
 * between 1 and 10. Many public methods are aliases for the row and highlight methods.
 */
package com.valletro.mwinner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.valletro.dzh.ButtonAttrs;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import app.theme.ThemeResourceSets;

import java.lang.ref.WeakReference;

public class AskQueueView extends View {
    private Paint textPaint = null; 
    private Paint linePaint = null;
    /**
     * Right edges of the two text columns, computed on the first draw and not recomputed when the
     * size changes.
     */
    private int[] columnX = null;
    /**
     * Text baseline for each row, refilled on every draw.
     */
    private int[] lineY = new int[10];
    private int horizontalPadding = 0;

    /**
     * Row count from XML (default 5); onDraw divides the height by it and indexes the ten-row
     * arrays with it.
     */
    private int maxLine = 0;
    /**
     * Ten rows of two strings, each starting as "0" until set.
     */
    private String[][] askQueue = {{"0", "0"},{"0", "0"},{"0", "0"},{"0", "0"},{"0", "0"},
                                   {"0", "0"},{"0", "0"},{"0", "0"},{"0", "0"},{"0", "0"},};
    private int textColor = Color.BLACK;
    private int itemHeight;

    /**
     * First-column text longer than this is drawn at smallTextSize; 0 or less turns shrinking off.
     */
    private int maxTextLength;
    private float textSize;
    private float smallTextSize;
    private WeakReference<Context> contextRef;

    private boolean[] highlighted = {false, false, false, false, false, false, false, false, false, false};
    /**
     * When 0, the fill and stroke colours are applied to linePaint before each highlight is drawn.
     */
    private int highlightStyle = 0;
    private int highlightFillColor;
    private int highlightStrokeColor;

    /**
     * One Handler and clear task per row, so flashing one row never cancels another row's timer.
     */
    private Handler[] handlers = new Handler[10];
    private Runnable[] clearTasks = new Runnable[10];
    
    public AskQueueView(Context context, AttributeSet attrs) {
        super(context, attrs);

        contextRef = new WeakReference<>(context);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Retrieve XML attribute set
        TypedArray ta = context.obtainStyledAttributes(attrs, ButtonAttrs.askQueueView);
        maxLine = ta.getInt(1, 5);
        ta.recycle();
        this.textColor = context.getResources().getColor(ThemeResourceSets.blackOrangePink[AppUtils.marketType]);

        maxTextLength = 7;
        textSize = contextRef.get().getResources().getDimension(R.dimen.teletext_quote_item_text_size);
        smallTextSize = contextRef.get().getResources().getDimension(R.dimen.teletext_quote_item_small_text_size);

        for (int i = 0; i < handlers.length; i++) {
            // A Handler built this way uses the constructing thread's looper, so the view must be
            // created on a looper thread such as the UI thread.
            handlers[i] = new Handler();
        }

        // Each clear task turns its own row's highlight off and redraws.
        clearTasks[0] = new Runnable() {
            @Override
            public void run() {
                highlighted[0] = false;
                invalidate();
            }
        };
        clearTasks[1] = new Runnable() {
            @Override
            public void run() {
                highlighted[1] = false;
                invalidate();
            }
        };
        clearTasks[2] = new Runnable() {
            @Override
            public void run() {
                highlighted[2] = false;
                invalidate();
            }
        };
        clearTasks[3] = new Runnable() {
            @Override
            public void run() {
                highlighted[3] = false;
                invalidate();
            }
        };
        clearTasks[4] = new Runnable() {
            @Override
            public void run() {
                highlighted[4] = false;
                invalidate();
            }
        };
        clearTasks[5] = new Runnable() {
            @Override
            public void run() {
                highlighted[5] = false;
                invalidate();
            }
        };
        clearTasks[6] = new Runnable() {
            @Override
            public void run() {
                highlighted[6] = false;
                invalidate();
            }
        };
        clearTasks[7] = new Runnable() {
            @Override
            public void run() {
                highlighted[7] = false;
                invalidate();
            }
        };
        clearTasks[8] = new Runnable() {
            @Override
            public void run() {
                highlighted[8] = false;
                invalidate();
            }
        };
        clearTasks[9] = new Runnable() {
            @Override
            public void run() {
                highlighted[9] = false;
                invalidate();
            }
        };

        //== Highlight ==
        highlightFillColor = context.getResources().getColor(ThemeResourceSets.teletextBlueBgPalette[AppUtils.marketType]);
        highlightStrokeColor = context.getResources().getColor(ThemeResourceSets.teletextBlueBgSecondPalette[AppUtils.marketType]);
    }
    
    public String[] getAskQueueRow(int index) {
        return askQueue[index];
    }

    /**
     * Removing the pending clear before posting makes repeated flashes extend the highlight:
     * flashes at 0 ms and 600 ms clear at 1600 ms. A clear is posted even when isHighlight is
     * false.
     */
    public void setRowHighlighted(int index, boolean isHighlight) {
        highlighted[index] = isHighlight;
        invalidate();
        handlers[index].removeCallbacks(clearTasks[index]);
        handlers[index].postDelayed(clearTasks[index], 1000);
    }

    /**
     * Copies only as many values as the row has (two), so values needs at least two entries; null
     * entries become empty strings and a null array empties the row.
     */
    public void setAskQueueRow(int index, String[] values) {
        if (values != null) {
            for (int i = 0; i < askQueue[index].length; i++) {
                if (values[i] == null) {
                    askQueue[index][i] = "";
                } else {
                    askQueue[index][i] = values[i];
                }
            }
        } else {
            askQueue[index] = new String[] { "", "" };
        }

        invalidate();
    }
    
    public String[] getRow(int index) {
        return getAskQueueRow(index);
    }

    public String[] getText(int index) {
        return getAskQueueRow(index);
    }

    public void setRow(int index, String[] values) {
        setAskQueueRow(index, values);
    }

    public void setText(int index, String[] values) {
        setAskQueueRow(index, values);
    }

    public void flashRow(int index, boolean isHighlight) {
        setRowHighlighted(index, isHighlight);
    }

    public void highlight(int index, boolean isHighlight) {
        setRowHighlighted(index, isHighlight);
    }

    public void setDataFlash(int index, boolean isHighlight) {
        setRowHighlighted(index, isHighlight);
    }

    public int getMaxLine() {
        return maxLine;
    }    
    
    public int getTextColor() {
        return textColor;
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the first maxLine rows' timers are cancelled.
        for (int i = 0; i < maxLine; i++) {
            handlers[i].removeCallbacks(clearTasks[i]);
        }
    }

    protected void onDraw(Canvas canvas) {
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setTextSize(textSize);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(textColor);
        }
        Rect rectangle = new Rect();
        // The bounds of "A" give rectangle.top, the negative height of a capital above the
        // baseline, used to centre text vertically.
        textPaint.getTextBounds("A", 0, 1, rectangle);
        
        // 2 px per 160 dpi, in integer arithmetic: a 480 dpi canvas gives 6 px.
        horizontalPadding  = 2 * canvas.getDensity() / 160;
        if (columnX == null) {
            // first column ends at 68% of the width, second one at the right edge
            columnX = new int[2];
            // Example: a 500 px wide view puts the first column's right edge at 340 px.
            columnX[0] = (int)(getMeasuredWidth() / 10.0 * 6.8);
            columnX[1] = getMeasuredWidth() - horizontalPadding;
        }
        
        // Integer division; any leftover pixels stay blank below the last row.
        itemHeight = getMeasuredHeight() / maxLine;
        for (int i = 0; i < maxLine; i++) {
            // Baseline is the row bottom minus half of (itemHeight + top): with itemHeight 40 and
            // top -14, row 0 gets 40 - 13 = 27, so the capital spans 13 to 27 inside 0 to 40.
            lineY[i] = itemHeight * (i + 1) - (itemHeight + rectangle.top >> 1);
        }

        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setStrokeWidth(canvas.getDensity() / 160);
        }

        int top = 0;
        // Each pass moves top and bottom down by one row height.
        int bottom = itemHeight;
        for (int i = 0; i < maxLine; i++) {
            if (highlighted[i]) {
                if (highlightStyle == 0) {
                    linePaint.setColor(highlightFillColor);
                }

                linePaint.setStyle(Paint.Style.FILL);
                // Each highlight box runs from the left padding to the second column's edge, drawn
                // filled and then outlined with the same paint.
                canvas.drawRect(horizontalPadding, top, columnX[1], bottom, linePaint);

                if (highlightStyle == 0) {
                    linePaint.setColor(highlightStrokeColor);
                }

                linePaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(horizontalPadding, top, columnX[1], bottom, linePaint);
            }

            top = bottom;
            bottom += itemHeight;
        }
        
        for (int i = 0; i < maxLine; i++) {
            // Example with maxTextLength 7: "12345678" has 8 characters and is drawn small,
            // "1234567" at normal size.
            if (maxTextLength > 0 && askQueue[i][0].length() > maxTextLength) {
                textPaint.setTextSize(smallTextSize);
            } else {
                textPaint.setTextSize(textSize);
            }
            
            canvas.drawText(askQueue[i][0], columnX[0], lineY[i], textPaint);
            // The second column always uses the normal size, whatever the first used.
            textPaint.setTextSize(textSize);
            canvas.drawText(askQueue[i][1], columnX[1], lineY[i], textPaint);
        }

        super.onDraw(canvas);
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
    }
    
    public void setMaxTextLength(int maxTextLength) {
        this.maxTextLength = maxTextLength;
    }
    
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // the paint is created on first draw and picks up textColor then
        if (textPaint != null) {
            textPaint.setColor(textColor);
        }
        invalidate();
    }

    /**
     * The right edges of the two columns, null before the first draw.
     */
    protected int[] getTextX() {
        return columnX;
    }

    public void setTextX(int[] columnX) {
        // Takes effect only before the first draw or an earlier call has set the edges; the array
        // is stored as given.
        if (this.columnX == null)
            this.columnX = columnX;
    }
}
