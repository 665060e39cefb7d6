/*
 * Draws one month as a seven-column grid of day numbers under a row of weekday labels, with marks
 * for today and for each enabled event type found in a caller-supplied nested map. Callers pick
 * the month with the setDisplay* methods, hand over the event map with setSpecialDate, and switch
 * types on with setEventTypeEnabled or its named wrappers. onDraw then walks every day of the
 * month, places it by week-of-month and day-of-week, asks hasEvent for each type, and draws icons
 * and shapes before the day number. Scaled icon bitmaps are static, so all instances share them;
 * they are created lazily and recycled when a static attach counter drops to zero.
 */
package com.valletro.mwinner.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.valletro.android.dm.model.CalendarEvent;
import com.valletro.dzh.R;
import com.valletro.dzh.ButtonAttrs;
import com.valletro.mwinner.AppUtils;

import app.theme.ThemeResourceSets;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;

public class MarketPlusCalendarMiniView extends View {

    /**
     * Color resource ids indexed by event type, the same number passed to hasEvent and
     * setEventTypeEnabled. They are read from theme arrays by AppUtils.marketType once, at class
     * load, and the constructor resolves each one into colors.
     */
    private static final int[] eventColors = new int[] {
            /* 0 HK holiday and Sunday text */ ThemeResourceSets.redCalendarPalette[AppUtils.marketType],
            /* 1 CN holiday */ ThemeResourceSets.calendarOrangePalette[AppUtils.marketType],
            /* 2 US holiday */ ThemeResourceSets.calendarBluePalette[AppUtils.marketType],
            /* 3 CN event */ ThemeResourceSets.blackGrayPink[AppUtils.marketType],
            /* 4 US event */ ThemeResourceSets.blackGrayPink[AppUtils.marketType],
            /* 5 EU event */ ThemeResourceSets.blackGrayPink[AppUtils.marketType],
            /* 6 Half day */ ThemeResourceSets.calendarGreenPalette[AppUtils.marketType],
            /* 7 IPO start */ R.color.black,
            /* 8 IPO end */ R.color.black,
            /* 9 IPO fixed */ R.color.black,
            /* 10 IPO listing */ R.color.black,
            /* 11 IPO in progress */ R.color.black,
            /* 12 IPO result */ R.color.black
    };

    /**
     * Lazily scaled icon bitmaps shared by every instance. The first draw that needs one fixes its
     * size, and the others reuse it until onDetachedFromWindow recycles them and sets them back to
     * null.
     */
    private static Bitmap bitmapA = null;
    private static Bitmap bitmapU = null;
    private static Bitmap bitmapV = null;
    private static Bitmap bitmapW = null;
    private static Bitmap bitmapX = null;
    private static Bitmap bitmapY = null;
    private static Bitmap bitmapZ = null;

    /**
     * Count of instances currently attached to a window; the shared bitmaps are recycled only when
     * it reaches zero.
     */
    private static int attachedCount = 0;

    private final float defaultStrokeWidth = 2.0f;

    /**
     * Event data keyed by year*100 plus zero-based month, then day of month, then time code. It is
     * held weakly, so once the map is collected hasEvent reports nothing for any day.
     */
    private WeakReference<SortedMap<Integer, HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>>> specialDateRef;

    /**
     * Index 0 is Sunday, matching the column that onDraw derives as DAY_OF_WEEK - 1.
     */
    private String[] weekHeaders = new String[7];

    private int gridColor;

    private int textColor;

    private int weekHeaderColor;

    /**
     * Offset of the day grid below the header area: onDraw subtracts it from the usable height and
     * translates the canvas by it.
     */
    private int blockTopMargin;

    /**
     * Y positions of the two grid lines, in view coordinates before the canvas is translated.
     */
    private int line1Top;

    private int line2Top;

    private int weekHeaderTop;

    private int lineHeight;

    /**
     * ARGB values resolved from eventColors, indexed by event type.
     */
    private int[] colors;

    /**
     * One paint is used for grid lines, shapes, icons and day numbers; each helper resets color,
     * width and style before drawing, so state carries over between calls in onDraw order.
     */
    private TextPaint textPaint;

    private TextPaint headerPaint;

    /**
     * Reused on every draw; paddingRect holds the four padding widths, not the corners of a
     * rectangle.
     */
    private PointF tempPoint;

    private Rect paddingRect;

    /**
     * Holds the displayed year and month; onDraw steps its day of month through the month and
     * leaves it at day 1.
     */
    private Calendar displayCalendar;

    /**
     * Per-type switches, all false at first, so nothing is marked until types are enabled; onDraw
     * asks for types 0 to 12.
     */
    private boolean[] eventTypeEnabled = new boolean[CalendarEvent.TIME_CODES.length];

    /**
     * Resolves theme colors, dimensions and labels, builds both paints, then starts on the current
     * month unless the styled attribute supplies a month.
     */
    public MarketPlusCalendarMiniView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paddingRect = new Rect();
        tempPoint = new PointF();
        Resources resources = context.getResources();
        textColor = resources.getColor(ThemeResourceSets.blackGrayPink[AppUtils.marketType]);
        weekHeaderColor = resources.getColor(ThemeResourceSets.grayColors[AppUtils.marketType]);
        gridColor = resources.getColor(ThemeResourceSets.calendarYearLinePalette[AppUtils.marketType]);
        lineHeight = resources.getDimensionPixelOffset(R.dimen.calendar_year_line_height);
        line1Top = resources.getDimensionPixelOffset(R.dimen.calendar_year_line_1_margin_top);
        line2Top = resources.getDimensionPixelOffset(R.dimen.calendar_year_line_2_margin_top);
        weekHeaderTop = resources.getDimensionPixelOffset(R.dimen.calendar_year_week_header_margin_top);
        blockTopMargin = resources.getDimensionPixelOffset(R.dimen.calendar_year_block_margin_top);

        weekHeaders[0] = resources.getString(R.string.week_header_sunday);
        weekHeaders[1] = resources.getString(R.string.week_header_monday);
        weekHeaders[2] = resources.getString(R.string.week_header_tuesday);
        weekHeaders[3] = resources.getString(R.string.week_header_wednesday);
        weekHeaders[4] = resources.getString(R.string.week_header_thursday);
        weekHeaders[5] = resources.getString(R.string.week_header_friday);
        weekHeaders[6] = resources.getString(R.string.week_header_saturday);

        colors = new int[eventColors.length];
        for (int i = 0; i < eventColors.length; i++) {
            colors[i] = resources.getColor(eventColors[i]);
        }

        if (textPaint == null) {
            textPaint = new TextPaint();
            // Both paints center text, so the x passed to drawText is the middle of a column.
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setAntiAlias(true);
            textPaint.density = resources.getDisplayMetrics().density;
            textPaint.setTextSize(resources.getDimension(R.dimen.calendar_year_text_size));
        }
        if (headerPaint == null) {
            headerPaint = new TextPaint();
            headerPaint.setTextAlign(Paint.Align.CENTER);
            headerPaint.setAntiAlias(true);
            headerPaint.density = resources.getDisplayMetrics().density;
            headerPaint.setTextSize(resources.getDimension(R.dimen.calendar_year_week_header_text_size));
            headerPaint.setColor(weekHeaderColor);
        }

        displayCalendar = Calendar.getInstance();
        // Sunday as first day makes WEEK_OF_MONTH rows begin on Sunday, matching header column 0.
        displayCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
        // Day 1 is set before any month change: on Jan 31, setting the month to February would
        // give Feb 31, which the lenient Calendar turns into early March.
        displayCalendar.set(Calendar.DAY_OF_MONTH, 1);

        TypedArray attributes = context.obtainStyledAttributes(attrs, ButtonAttrs.calendarMiniView);
        // Attribute index 0 is read as a zero-based month, defaulting to the current one.
        int month = attributes.getInt(0, displayCalendar.get(Calendar.MONTH));
        attributes.recycle();
        setDisplayMonth(month);
    }

    public int getDisplayYear() {
        return displayCalendar.get(Calendar.YEAR);
    }

    /**
     * The month is zero-based as in Calendar. The day of month is left alone, and the constructor
     * and onDraw keep it at 1. invalidate only schedules a redraw.
     */
    public void setDisplayYearMonth(int year, int month) {
        displayCalendar.set(Calendar.YEAR, year);
        displayCalendar.set(Calendar.MONTH, month);
        invalidate();
    }

    /**
     * Sets a fill style with the default stroke width.
     *
     * @param paint
     *            Paint object
     * @param aaColor
     *            ARGB color, -1 for the default text color
     */
    private void applyFillColor(Paint paint, int aaColor) {
        // FILL style at the 2px default width; onDraw uses it to undo the STROKE style left by the
        // shape helpers before drawing text.
        applyPaintStyle(paint, aaColor, defaultStrokeWidth, Paint.Style.FILL);
    }

    /**
     * Sets a fill style with the given stroke width.
     *
     * @param paint
     *            Paint object
     * @param aaColor
     *            ARGB color, -1 for the default text color
     * @param width
     *            line width
     */
    private void applyFillStroke(Paint paint, int aaColor, float width) {
        applyPaintStyle(paint, aaColor, width, Paint.Style.FILL);
    }

    /**
     * Sets color, stroke width and style of the paint.
     *
     * @param paint
     *            Paint object
     * @param aaColor
     *            ARGB color, -1 for the default text color
     * @param width
     *            line width
     * @param style
     *            Style
     */
    private void applyPaintStyle(Paint paint, int aaColor, float width, Paint.Style style) {
        // -1 selects textColor, so an ARGB value equal to -1 (0xFFFFFFFF) also maps to textColor.
        paint.setColor((aaColor == -1) ? textColor : aaColor);
        paint.setStrokeWidth(width);
        paint.setStyle(style);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Counts attaches so the last detach can free the shared bitmaps.
        attachedCount++;
    }

    @Override
    protected void onDetachedFromWindow() {
        // When the count falls to zero, all seven shared bitmaps are recycled and nulled, so the
        // next draw scales them afresh.
        attachedCount--;
        // Other attached instances still draw the shared bitmaps.
        if (attachedCount > 0) {
            super.onDetachedFromWindow();
            return;
        }
        if (bitmapU != null) {
            bitmapU.recycle();
            bitmapU = null;
        }
        if (bitmapV != null) {
            bitmapV.recycle();
            bitmapV = null;
        }
        if (bitmapW != null) {
            bitmapW.recycle();
            bitmapW = null;
        }
        if (bitmapX != null) {
            bitmapX.recycle();
            bitmapX = null;
        }
        if (bitmapY != null) {
            bitmapY.recycle();
            bitmapY = null;
        }
        if (bitmapZ != null) {
            bitmapZ.recycle();
            bitmapZ = null;
        }
        if (bitmapA != null) {
            bitmapA.recycle();
            bitmapA = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Padding is captured each draw so a change in padding takes effect without other calls.
        paddingRect.set(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());

        // Cell sizes are whole pixels
        float cellHeight = (getMeasuredHeight() - blockTopMargin) - (paddingRect.top + paddingRect.bottom);
        // The cast truncates before dividing, and the division by the number of week rows is
        // integer: 300px height minus 40 margin gives 260, which is 52 for five rows and 43 for
        // six.
        cellHeight = (int) cellHeight / displayCalendar.getActualMaximum(Calendar.WEEK_OF_MONTH);

        float cellWidth = getMeasuredWidth() - (paddingRect.left + paddingRect.right);
        // Seven columns by integer division: 352px wide gives 50px cells, and the 2 leftover
        // pixels stay unused.
        cellWidth = (int) cellWidth / 7;

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        float marginX = cellWidth / 2;
        // Baseline that centers the text vertically: half the cell, plus half the text box, minus
        // the descent.
        float marginY = cellHeight / 2 + textHeight / 2 - fontMetrics.descent;

        // Grid lines are drawn without anti-aliasing
        textPaint.setAntiAlias(false);
        // Lines span the full measured width, ignoring padding, at lineHeight thickness.
        applyFillStroke(textPaint, gridColor, lineHeight);
        canvas.drawLine(0f, line1Top, getMeasuredWidth(), line1Top, textPaint);
        canvas.drawLine(0f, line2Top, getMeasuredWidth(), line2Top, textPaint);
        // Anti-aliasing is restored for the shapes and day numbers that follow.
        textPaint.setAntiAlias(true);

        for (int i = 0; i < weekHeaders.length; i++) {
            // Headers use weekHeaderTop as baseline in view coordinates, drawn before the
            // translate and without the left padding that day cells add.
            canvas.drawText(weekHeaders[i], i * cellWidth + marginX, weekHeaderTop, headerPaint);
        }

        // From here on, y values are relative to the top of the day grid.
        canvas.translate(0.0f, blockTopMargin);
        // Starting at day 1 also means the do-while ends when rolling wraps back to 1.
        displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
        do {
            int weekOfMonth = displayCalendar.get(Calendar.WEEK_OF_MONTH);
            int dayOfWeek = displayCalendar.get(Calendar.DAY_OF_WEEK);
            // Column from DAY_OF_WEEK - 1, row from WEEK_OF_MONTH - 1: in a month starting on
            // Wednesday, day 1 is column 3, row 0, and day 5 (Sunday) is column 0, row 1.
            tempPoint.set((dayOfWeek - 1) * cellWidth + paddingRect.left, (weekOfMonth - 1) * cellHeight + paddingRect.top);

            Calendar now = Calendar.getInstance();
            // Today is matched by year and day of year, using a fresh Calendar for each day.
            if (now.get(Calendar.YEAR) == displayCalendar.get(Calendar.YEAR)
                    && now.get(Calendar.DAY_OF_YEAR) == displayCalendar.get(Calendar.DAY_OF_YEAR)) {
                drawIconU(canvas, textPaint, tempPoint, cellWidth, cellHeight, textHeight);
            }
            // Later draws cover earlier ones; icon bitmaps fill the whole cell, while shapes and
            // finally the day number are drawn on top.
            if (hasEvent(displayCalendar, 7)) {
                drawIconV(canvas, textPaint, tempPoint, cellWidth, cellHeight, textHeight);
            }
            if (hasEvent(displayCalendar, 8)) {
                drawIconW(canvas, textPaint, tempPoint, cellWidth, cellHeight, textHeight);
            }
            if (hasEvent(displayCalendar, 11)) {
                drawIconX(canvas, textPaint, tempPoint, cellWidth, cellHeight, textHeight);
            }
            if (hasEvent(displayCalendar, 12)) {
                drawIconY(canvas, textPaint, tempPoint, cellWidth, cellHeight, textHeight);
            }
            if (hasEvent(displayCalendar, 9)) {
                drawIconZ(canvas, textPaint, tempPoint, cellWidth, cellHeight, textHeight);
            }
            if (hasEvent(displayCalendar, 10)) {
                drawIconA(canvas, textPaint, tempPoint, cellWidth, cellHeight, textHeight);
            }
            if (hasEvent(displayCalendar, 1)) {
                drawCircleMark(canvas, textPaint, tempPoint, cellWidth, cellHeight, textHeight);
            }
            if (hasEvent(displayCalendar, 3)) {
                drawCornerMarkPrimary(canvas, textPaint, tempPoint, cellWidth, cellHeight, textHeight);
            }
            if (hasEvent(displayCalendar, 4)) {
                drawCornerMarkTertiary(canvas, textPaint, tempPoint, cellWidth, cellHeight, textHeight);
            }
            if (hasEvent(displayCalendar, 5)) {
                drawCornerMarkSecondary(canvas, textPaint, tempPoint, cellWidth, cellHeight, textHeight);
            }
            if (hasEvent(displayCalendar, 6)) {
                drawFilledTriangle(canvas, textPaint, tempPoint, cellWidth, cellHeight, textHeight);
            }
            if (hasEvent(displayCalendar, 2)) {
                drawPentagonMark(canvas, textPaint, tempPoint, cellWidth, cellHeight, textHeight);
            }
            // Sundays and type-0 days use colors[0]; this call also resets style and width for the
            // text.
            applyFillColor(textPaint, (dayOfWeek == Calendar.SUNDAY || hasEvent(displayCalendar, 0)) ? colors[0] : textColor);
            canvas.drawText((displayCalendar.get(Calendar.DAY_OF_MONTH)) + "", tempPoint.x + marginX, tempPoint.y + marginY, textPaint);

            // roll changes only the day field: 30 Apr becomes 1 Apr rather than 1 May, which ends
            // the loop and leaves the calendar on day 1.
            displayCalendar.roll(Calendar.DAY_OF_MONTH, 1);
        } while (displayCalendar.get(Calendar.DAY_OF_MONTH) != 1);
    }

    /**
     * Draws an L-shaped stroke at the bottom-right corner of the day text.
     *
     * @param canvas
     *            Canvas object
     * @param paint
     *            Paint object
     * @param point
     *            Top-left of the cell
     * @param width
     *            Cell width
     * @param height
     *            Cell height
     * @param threshold
     *            Mark size
     */
    private void drawCornerMarkPrimary(Canvas canvas, Paint paint, PointF point, float width, float height, float threshold) {
        // An L under and right of the text square, using threshold (the text height) as its size,
        // with a 2px offset. Types 3, 4 and 5 share this shape in their own colors, so the one
        // drawn last shows.
        applyPaintStyle(paint, colors[3], 2.0f, Paint.Style.STROKE);
        Path path = new Path();
        path.moveTo(point.x + width / 2 - threshold / 2, point.y + height / 2 + threshold / 2 + 2);
        path.lineTo(point.x + width / 2 + threshold / 2 + 2, point.y + height / 2 + threshold / 2 + 2);
        path.lineTo(point.x + width / 2 + threshold / 2 + 2, point.y + height / 2 - threshold / 2);
        canvas.drawPath(path, paint);
    }

    private void drawCornerMarkSecondary(Canvas canvas, Paint paint, PointF point, float width, float height, float threshold) {
        // Same shape as drawCornerMarkPrimary in colors[5]; onDraw calls it for type 5, after type
        // 4.
        applyPaintStyle(paint, colors[5], 2.0f, Paint.Style.STROKE);
        Path path = new Path();
        path.moveTo(point.x + width / 2 - threshold / 2, point.y + height / 2 + threshold / 2 + 2);
        path.lineTo(point.x + width / 2 + threshold / 2 + 2, point.y + height / 2 + threshold / 2 + 2);
        path.lineTo(point.x + width / 2 + threshold / 2 + 2, point.y + height / 2 - threshold / 2);
        canvas.drawPath(path, paint);
    }

    private void drawCornerMarkTertiary(Canvas canvas, Paint paint, PointF point, float width, float height, float threshold) {
        // Same shape in colors[4], called for type 4.
        applyPaintStyle(paint, colors[4], 2.0f, Paint.Style.STROKE);
        Path path = new Path();
        path.moveTo(point.x + width / 2 - threshold / 2, point.y + height / 2 + threshold / 2 + 2);
        path.lineTo(point.x + width / 2 + threshold / 2 + 2, point.y + height / 2 + threshold / 2 + 2);
        path.lineTo(point.x + width / 2 + threshold / 2 + 2, point.y + height / 2 - threshold / 2);
        canvas.drawPath(path, paint);
    }

    private void drawFilledTriangle(Canvas canvas, Paint paint, PointF point, float width, float height, float threshold) {
        // Fills a right triangle in the lower-right quarter of the text square, with corners at
        // (cx+t/2, cy), (cx+t/2, cy+t/2) and (cx, cy+t/2).
        applyFillStroke(paint, colors[6], 1.0f);
        Path path = new Path();
        path.moveTo(point.x + width / 2 + threshold / 2, point.y + height / 2);
        path.lineTo(point.x + width / 2 + threshold / 2, point.y + height / 2 + threshold / 2);
        path.lineTo(point.x + width / 2, point.y + height / 2 + threshold / 2);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawCircleMark(Canvas canvas, Paint paint, PointF point, float width, float height, float threshold) {
        applyPaintStyle(paint, colors[1], 1.0f, Paint.Style.STROKE);
        // Outline circle centered in the cell, with a radius of half the text height.
        canvas.drawCircle(point.x + width / 2, point.y + height / 2, threshold / 2, paint);
    }

    private void drawPentagonMark(Canvas canvas, Paint paint, PointF point, float width, float height, float threshold) {
        // Square outline around the number with the lower-right corner cut: for t=20 the right
        // edge runs from cy+5 up to cy-10, and the bottom edge from the left side to cx+5, closed
        // diagonally.
        applyPaintStyle(paint, colors[2], 1.0f, Paint.Style.STROKE);
        Path path = new Path();
        path.moveTo(point.x + width / 2 + threshold / 2, point.y + height / 2 + threshold / 4);
        path.lineTo(point.x + width / 2 + threshold / 2, point.y + height / 2 - threshold / 2);
        path.lineTo(point.x + width / 2 - threshold / 2, point.y + height / 2 - threshold / 2);
        path.lineTo(point.x + width / 2 - threshold / 2, point.y + height / 2 + threshold / 2);
        path.lineTo(point.x + width / 2 + threshold / 4, point.y + height / 2 + threshold / 2);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawIconZ(Canvas canvas, Paint paint, PointF point, float width, float height, float threshold) {
        // These flags stay set on the shared paint for the rest of the draw.
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        if (bitmapZ == null) {
            // The drawable must be a BitmapDrawable for the cast to work; it is scaled to the
            // truncated cell size once, and that size is kept for later cells. Called for type 9.
            Bitmap scaleBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(ThemeResourceSets.calendarIpoFixedDateIcons[AppUtils.marketType])).getBitmap(), (int) width, (int) height, false);
            bitmapZ = scaleBitmap;
        }
        canvas.drawBitmap(bitmapZ, point.x, point.y, paint);
    }

    private void drawIconA(Canvas canvas, Paint paint, PointF point, float width, float height, float threshold) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        if (bitmapA == null) {
            // Same caching as drawIconZ for the listing icon, called for type 10.
            Bitmap scaleBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(ThemeResourceSets.calendarIpoListingDateIcons[AppUtils.marketType])).getBitmap(), (int) width, (int) height, false);
            bitmapA = scaleBitmap;
        }
        canvas.drawBitmap(bitmapA, point.x, point.y, paint);
    }

    private void drawIconU(Canvas canvas, Paint paint, PointF point, float width, float height, float threshold) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        if (bitmapU == null) {
            // Drawn for the cell matching today's date, before any event marks.
            Bitmap scaleBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(ThemeResourceSets.calendarTodayIcons[AppUtils.marketType])).getBitmap(), (int) width, (int) height, false);
            bitmapU = scaleBitmap;
        }
        canvas.drawBitmap(bitmapU, point.x, point.y, paint);
    }

    private void drawIconV(Canvas canvas, Paint paint, PointF point, float width, float height, float threshold) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        if (bitmapV == null) {
            // Called for type 7.
            Bitmap scaleBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(ThemeResourceSets.calendarIpoStartIcons[AppUtils.marketType])).getBitmap(), (int) width, (int) height, false);
            bitmapV = scaleBitmap;
        }
        canvas.drawBitmap(bitmapV, point.x, point.y, paint);
    }

    private void drawIconW(Canvas canvas, Paint paint, PointF point, float width, float height, float threshold) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        if (bitmapW == null) {
            // Called for type 8.
            Bitmap scaleBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(ThemeResourceSets.calendarIpoEndIcons[AppUtils.marketType])).getBitmap(), (int) width, (int) height, false);
            bitmapW = scaleBitmap;
        }
        canvas.drawBitmap(bitmapW, point.x, point.y, paint);
    }

    private void drawIconX(Canvas canvas, Paint paint, PointF point, float width, float height, float threshold) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        if (bitmapX == null) {
            // Called for type 11.
            Bitmap scaleBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(ThemeResourceSets.calendarIpoInProgressIcons[AppUtils.marketType])).getBitmap(), (int) width, (int) height, false);
            bitmapX = scaleBitmap;
        }
        canvas.drawBitmap(bitmapX, point.x, point.y, paint);
    }

    private void drawIconY(Canvas canvas, Paint paint, PointF point, float width, float height, float threshold) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        if (bitmapY == null) {
            // Called for type 12.
            Bitmap scaleBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(ThemeResourceSets.calendarIpoAnnounceDateIcons[AppUtils.marketType])).getBitmap(), (int) width, (int) height, false);
            bitmapY = scaleBitmap;
        }
        canvas.drawBitmap(bitmapY, point.x, point.y, paint);
    }

    /**
     * Whether the given day has an event of an enabled type.
     *
     * @param calendar
     *            Date
     * @param type
     *            Event type
     * @return Has event or not
     */
    private boolean hasEvent(Calendar calendar, int type) {
        // With no map set, or a map already collected, every type reads as absent.
        if (specialDateRef == null || specialDateRef.get() == null) {
            return false;
        }
        // Disabled types return before any lookup.
        if (!eventTypeEnabled[type]) {
            return false;
        }
        // Month is zero-based, so March 2024 gives key 202402.
        int yearMonth = calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH);
        HashMap<Integer, HashMap<Integer, List<CalendarEvent>>> yearMonthMap = specialDateRef.get().get(yearMonth);
        if (yearMonthMap == null) {
            return false;
        }
        HashMap<Integer, List<CalendarEvent>> dateMap = yearMonthMap.get(calendar.get(Calendar.DAY_OF_MONTH));
        if (dateMap == null) {
            return false;
        }
        // Each type maps to several time codes; an event under any of them counts.
        for (int i = 0; i < CalendarEvent.TIME_CODES[type].length; i++) {
            List<CalendarEvent> list = dateMap.get(CalendarEvent.TIME_CODES[type][i]);
            if (list != null) {
                for (CalendarEvent event : list) {
                    Calendar eventCalendar = event.getEventCalendar();
                    // Only events whose own date equals this day count, even when filed under this
                    // day's key.
                    if (eventCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                            && eventCalendar.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void setEventTypeEnabled(int type, boolean enabled) {
        // type must be below TIME_CODES.length. No invalidate happens here, so the change shows on
        // the next redraw.
        eventTypeEnabled[type] = enabled;
    }

    public void setDisplayMonth(Date date) {
        // Date years count from 1900 and months are zero-based, matching Calendar.
        setDisplayYearMonth(date.getYear() + 1900, date.getMonth());
    }

    public void setDisplayYear(int year) {
        // Keeps the current month.
        setDisplayYearMonth(year, displayCalendar.get(Calendar.MONTH));
    }

    /**
     * Draw CN event or not.
     *
     * @param drawCNEvent
     *            Draw CN event or not
     */
    public void setDrawCNEvent(boolean drawCNEvent) {
        // Type 3, drawn as the corner mark in colors[3].
        setEventTypeEnabled(3, drawCNEvent);
    }

    /**
     * Draw CN holiday or not.
     *
     * @param drawCNHoliday
     *            Draw CN holiday or not
     */
    public void setDrawCNHoliday(boolean drawCNHoliday) {
        // Type 1, drawn as a circle.
        setEventTypeEnabled(1, drawCNHoliday);
    }

    public void setDrawEUEvent(boolean drawEUEvent) {
        // Type 5, corner mark in colors[5].
        setEventTypeEnabled(5, drawEUEvent);
    }

    public void setDrawHKHoliday(boolean drawHKHoliday) {
        // Type 0 colors the day number like a Sunday.
        setEventTypeEnabled(0, drawHKHoliday);
    }

    public void setDrawHalfday(boolean drawHalfday) {
        // Type 6, filled triangle.
        setEventTypeEnabled(6, drawHalfday);
    }

    public void setDrawIPOEnd(boolean drawIPOEnd) {
        // Type 8, via drawIconW.
        setEventTypeEnabled(8, drawIPOEnd);
    }

    public void setDrawIPOFixed(boolean drawIPOFixed) {
        // Type 9, via drawIconZ.
        setEventTypeEnabled(9, drawIPOFixed);
    }

    public void setDrawIPOInProgress(boolean drawIPOInProgress) {
        // Type 11, via drawIconX.
        setEventTypeEnabled(11, drawIPOInProgress);
    }

    public void setDrawIPOListing(boolean drawIPOListing) {
        // Type 10, via drawIconA.
        setEventTypeEnabled(10, drawIPOListing);
    }

    public void setDrawIPOResult(boolean drawIPOResult) {
        // Type 12, via drawIconY.
        setEventTypeEnabled(12, drawIPOResult);
    }

    public void setDrawIPOStart(boolean drawIPOStart) {
        // Type 7, via drawIconV.
        setEventTypeEnabled(7, drawIPOStart);
    }

    public void setDrawUSEvent(boolean drawUSEvent) {
        // Type 4, corner mark in colors[4].
        setEventTypeEnabled(4, drawUSEvent);
    }

    public void setDrawUSHoliday(boolean drawUSHoliday) {
        // Type 2, cut-corner square.
        setEventTypeEnabled(2, drawUSHoliday);
    }

    public void setSpecialDate(SortedMap<Integer, HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>> specialDate) {
        // Only a weak reference is kept, so the caller must hold the map; no redraw is requested.
        this.specialDateRef = new WeakReference<>(specialDate);
    }

    public void setDisplayMonth(Calendar calendar) {
        // Copies only year and month from the given calendar.
        setDisplayYearMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
    }

    public void setDisplayMonth(int month) {
        // Keeps the current year; month is zero-based.
        setDisplayYearMonth(displayCalendar.get(Calendar.YEAR), month);
    }
}
