/*
 * Draws a fixed grid of text rows, each with five string cells, instead of using child views. Cell
 * 0 is drawn left-aligned with cell 4 in smaller type just after it, and cells 1 to 3 are
 * right-aligned at column edges. Row count comes from a styled attribute (default 4), and rows are
 * filled through setRow. onDraw derives column x positions and row baselines from the measured
 * size and reports the columns to the listener. highlight() fills and outlines the first row band
 * in theme colours picked by market type, and a Handler clears it one second later.
 */
package com.valletro.mwinner.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.valletro.dzh.R;
import com.valletro.dzh.ButtonAttrs;
import com.valletro.mwinner.AppUtils;

import app.theme.ThemeResourceSets;

import java.lang.ref.WeakReference;
import java.util.EventListener;

public class TradeItemView extends View {

	public interface TradeItemViewEventListener extends EventListener {

		public void onColumnPositions(int[] positions);
	}

	private Runnable clearHighlightTask;

	private int downColor;
	private int fillColor;
	private Handler handler;
	private boolean highlighted;

	private int highlightType;
	private TradeItemViewEventListener listener;
	private int maxLine;
	private int maxTextLength;
	private int neutralColor;

	private int rowHeight;
	private String cells[][];
	private int textColor;

	private int textPadding;

	private int strokeColor;
	private int strokeNeutralColor;
	private int upColor;
	private int upDownMode;
	private WeakReference<Context> contextRef;
	/**
	 * Text baseline of each row, recomputed on every draw.
	 */
	private int[] rowBaseline;

	/**
	 * Column anchor x positions: index 0 is the left edge and indexes 1 to 3 are right edges. Null
	 * until the first draw or setTextX.
	 */
	private int[] columnX;

	private Paint textPaint;

	private Paint fillPaint;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TradeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		textPaint = null;
		fillPaint = null;
		columnX = null;
		rowBaseline = null;
		textPadding = 0;
		maxLine = 4;
		maxTextLength = -1;
		upDownMode = 0;
		textColor = Color.BLACK;
		highlighted = false;
		highlightType = 0;
		handler = new Handler();
		clearHighlightTask = new Runnable() {
			@Override
			public void run() {
				setHighlighted(TradeItemView.this, false);
				invalidate();
			}

		};

		contextRef = new WeakReference<>(context);

		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		TypedArray array = context.obtainStyledAttributes(attrs, ButtonAttrs.TRADE_ITEM_VIEW);
		maxLine = array.getInt(1, 4);
		array.recycle();

		textColor = context.getResources().getColor(
				ThemeResourceSets.grayBlackPalette[AppUtils.marketType]);
		upColor = context.getResources().getColor(
				ThemeResourceSets.teletextGreenBgPalette[AppUtils.marketType]);
		downColor = context.getResources().getColor(
				ThemeResourceSets.teletextGreenBorderPalette[AppUtils.marketType]);
		neutralColor = context.getResources().getColor(
				ThemeResourceSets.teletextRedBgPalette[AppUtils.marketType]);
		strokeColor = context.getResources().getColor(
				ThemeResourceSets.teletextRedBorderPalette[AppUtils.marketType]);
		fillColor = context.getResources().getColor(
				ThemeResourceSets.teletextBlueBgPalette[AppUtils.marketType]);
		strokeNeutralColor = context.getResources().getColor(
				ThemeResourceSets.teletextBlueBgSecondPalette[AppUtils.marketType]);

		// Rows start as "0" in the four value cells and an empty extra cell. Every row holds five
		// cells, which onDraw relies on.
		cells = new String[maxLine][];
		for (int i = 0; i < maxLine; i++) {
			cells[i] = new String[] { "0", "0", "0", "0", "" };
		}
		rowBaseline = new int[maxLine];
	}

	/**
	 * Static helper that lets the clear task reset the flag on this view.
	 */
	static void setHighlighted(TradeItemView v, boolean value) {
		v.highlighted = value;
	}

	public void clearCells() {
		for (int i = 0; i < this.cells.length; i++) {
			cells[i] = new String[] { "", "", "", "", "" };
		}
		invalidate();
	}

	public String[] getRow(int row) {
		return this.cells[row];
	}

	public void highlight(int highlightType, boolean highlight) {
		highlighted = highlight;
		this.highlightType = highlightType;
		invalidate();
		// Cancels any pending clear before posting a new one, so repeated calls extend the
		// highlight by a full 1000 ms from the latest call.
		handler.removeCallbacks(clearHighlightTask);
		handler.postDelayed(clearHighlightTask, 1000);
	}

	/**
	 * Copies into the existing five-cell row; missing or null entries become "" and extra values
	 * are ignored. For example, {"A", null} gives {"A","","","",""}, and a null array blanks the
	 * row. A row index outside the array throws ArrayIndexOutOfBoundsException.
	 */
	public void setRow(int row, String values[]) {
		if (values != null) {
			for (int col = 0; col < cells[row].length; col++) {
				String cell = values.length > col ? values[col] : null;
				if (cell != null) {
					cells[row][col] = cell;
				} else {
					cells[row][col] = "";
				}
			}
		} else {
			cells[row] = new String[] { "", "", "", "", "" };
		}
		invalidate();
	}

	public void setText(int row, String values[]) {
		setRow(row, values);
	}

	public void setDataFlash(int highlightType, boolean highlight) {
		highlight(highlightType, highlight);
	}

	public int getMaxLine() {
		return maxLine;
	}

	public int getTextColor() {
		return textColor;
	}

	public TradeItemViewEventListener getTradeItemViewEventListener() {
		return listener;
	}

	public int getUpDownColor() {
		return upDownMode;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the pending clear so it does not run after the view leaves the window.
		handler.removeCallbacks(clearHighlightTask);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float textSize = contextRef.get().getResources().getDimension(R.dimen.teletext_trade_item_text_size);
		float smallTextSize = contextRef.get().getResources()
				.getDimension(R.dimen.teletext_trade_item_small_text_size);
		float midTextSize = contextRef.get().getResources().getDimension(R.dimen.teletext_trade_item_mid_text_size);
		float xSecondMargin = contextRef.get().getResources()
				.getDimension(R.dimen.teletext_trade_item_second_margin);

		// Paints are created on first draw, so the text size and colour are set once here.
		if (textPaint == null) {
			textPaint = new Paint();
			textPaint.setTextSize(textSize);
			textPaint.setAntiAlias(true);
			textPaint.setColor(textColor);
		}

		if (fillPaint == null) {
			fillPaint = new Paint();
			fillPaint.setStrokeWidth(canvas.getDensity() / 160);
		}

		Rect rect = new Rect();
		// Bounds of "A" give the cap height (rect.top is negative) used to centre text vertically
		// in each row.
		textPaint.getTextBounds("A", 0, 1, rect);
		// Padding of 2 density-independent pixels, scaled from the canvas density.
		textPadding = (canvas.getDensity() * 2) / 160;

		if (columnX == null) {
			columnX = new int[4];
			columnX[0] = textPadding;
			// Default columns as width tenths: with width 500 and padding 4 the anchors are 4,
			// 296, 450 and 496.
			columnX[1] = ((int) ((getMeasuredWidth() / 10.0) * 6)) - textPadding;
			columnX[2] = (int) ((getMeasuredWidth() / 10.0) * 9);
			columnX[3] = getMeasuredWidth() - textPadding;
		} else if (columnX.length == 3) {
			columnX = new int[4];
			columnX[0] = textPadding;
			columnX[1] = ((int) ((getMeasuredWidth() / 10.0) * 6)) - textPadding;
			columnX[2] = getMeasuredWidth() - textPadding;
			columnX[3] = getMeasuredWidth();
		}

		rowHeight = getMeasuredHeight() / maxLine;
		for (int i = 0; i < maxLine; i++) {
			// Baseline sits half the leftover space above the row bottom: with rowHeight 40 and
			// rect.top -20, row 0 gets 40 - 10 = 30.
			rowBaseline[i] = ((rowHeight * (i + 1)) - ((rowHeight + rect.top) >> 1));
		}

		if (listener != null)
			listener.onColumnPositions(columnX);

		// Type 0 uses the fill colours; types 1 and 2 swap their fill and stroke colours when
		// upDownMode is 1. Only the first row band is painted.
		if (highlighted) {
			if (highlightType == 0) {
				fillPaint.setColor(fillColor);
			} else if (highlightType == 1) {
				if (upDownMode == 1) {
					fillPaint.setColor(neutralColor);
				} else {
					fillPaint.setColor(upColor);
				}

			} else if (highlightType == 2) {
				if (upDownMode == 1) {
					fillPaint.setColor(upColor);
				} else {
					fillPaint.setColor(neutralColor);
				}
			}

			fillPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(columnX[0], 0, columnX[3], rowHeight, fillPaint);

			if (this.highlightType == 0) {
				fillPaint.setColor(strokeNeutralColor);
			} else if (this.highlightType == 1) {
				if (upDownMode == 1) {
					fillPaint.setColor(strokeColor);
				} else {
					fillPaint.setColor(downColor);
				}
			} else if (this.highlightType == 2) {
				if (upDownMode == 1) {
					fillPaint.setColor(downColor);
				} else {
					fillPaint.setColor(strokeColor);
				}
			}
			fillPaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(columnX[0], 0, columnX[3], rowHeight, fillPaint);
		}

		for (int row = 0; row < maxLine; row++) {
			textPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(cells[row][0], columnX[0], rowBaseline[row], textPaint);
			textPaint.getTextBounds(cells[row][0], 0, cells[row][0].length(), rect);
			// Cell 4 is placed after the measured width of cell 0 plus a margin, in the small
			// size.
			textPaint.setTextSize(smallTextSize);
			canvas.drawText(cells[row][4], columnX[0] + rect.right - rect.left + xSecondMargin,
					rowBaseline[row], textPaint);

			// Cell 1 drops to the mid size when maxTextLength is positive and the text is longer
			// than it.
			if (maxTextLength > 0 && cells[row][1].length() > maxTextLength) {
				textPaint.setTextSize(midTextSize);
			} else {
				textPaint.setTextSize(textSize);
			}
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(cells[row][1], columnX[1], rowBaseline[row], textPaint);

			textPaint.setTextSize(textSize);
			canvas.drawText(cells[row][2], columnX[2], rowBaseline[row], textPaint);
			canvas.drawText(cells[row][3], columnX[3], rowBaseline[row], textPaint);
		}

		super.onDraw(canvas);
	}

	public void setMaxLine(int maxLine) {
		this.maxLine = maxLine;
	}

	public void setMaxTextLength(int maxTextLength) {
		this.maxTextLength = maxTextLength;
	}

	public void setTextColor(int color) {
		this.textColor = color;
		this.textPaint.setColor(color);
		invalidate();
	}

	/**
	 * Takes effect only before the columns exist; the caller's array is kept as is, not copied.
	 */
	public void setTextX(int textX[]) {
		if (columnX == null)
			columnX = textX;
	}

	public void setTradeItemViewEventListener(TradeItemViewEventListener listener) {
		this.listener = listener;
	}

	public void setUpDownColor(int mode) {
		this.upDownMode = mode;
	}
}
