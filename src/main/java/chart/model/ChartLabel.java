/*
 * Extends the chart library's label with chainable setters: each returns the label, so a marker
 * can be built in one expression. The text, icon and line setters forward their values to the
 * inherited text-offset, image and grid setters. Box colour, box, fixed position, centring and
 * text visibility are only stored here, and the drawing code reads them.
 */
package chart.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.achartengine.model.XYLabel;
import org.achartengine.renderer.BasicStroke;

/**
 * A marker or axis label of a timeline chart: text with offsets, an optional icon, box and guide line.
 */
public class ChartLabel extends XYLabel {
	/**
	 * The box colour is 0 until set, and showBox, fixedPosition and centered start false, while
	 * text starts visible.
	 */
	private int boxColor;
	private boolean showBox;
	private boolean fixedPosition;
	private boolean centered;
	private boolean textVisible = true;

	public ChartLabel(Context context) {
		super(context);
	}

	/**
	 * This override only narrows the return type, so a chain that calls setText can still reach
	 * ChartLabel's own setters.
	 */
	@Override
	public ChartLabel setText(String text) {
		super.setText(text);
		return this;
	}

	public ChartLabel setXOffset(float x) {
		setTextXOffset(x);
		return this;
	}

	public ChartLabel setYOffset(float y) {
		setTextYOffset(y);
		return this;
	}

	public ChartLabel setIcon(Drawable icon) {
		setImage(icon);
		return this;
	}

	public ChartLabel setIconXOffset(float x) {
		setImageXOffset(x);
		return this;
	}

	public ChartLabel setIconYOffset(float y) {
		setImageYOffset(y);
		return this;
	}

	/**
	 * The label's guide line is the inherited grid line, so these four setters configure the grid.
	 */
	public ChartLabel setShowLine(boolean show) {
		setShowGrid(show);
		return this;
	}

	public ChartLabel setLineColor(int color) {
		setGridColor(color);
		return this;
	}

	public ChartLabel setLineStroke(BasicStroke stroke) {
		setGridStyle(stroke);
		return this;
	}

	public ChartLabel setLineWidth(float width) {
		setGridWidth(width);
		return this;
	}

	public ChartLabel setBoxColor(int color) {
		boxColor = color;
		return this;
	}

	public int getBoxColor() {
		return boxColor;
	}

	public ChartLabel setShowBox(boolean show) {
		showBox = show;
		return this;
	}

	public boolean isShowBox() {
		return showBox;
	}

	public ChartLabel setFixedPosition(boolean fixed) {
		fixedPosition = fixed;
		return this;
	}

	public boolean isFixedPosition() {
		return fixedPosition;
	}

	public ChartLabel setCentered(boolean centered) {
		this.centered = centered;
		return this;
	}

	public boolean isCentered() {
		return centered;
	}

	public ChartLabel setTextVisible(boolean visible) {
		textVisible = visible;
		return this;
	}

	public boolean isTextVisible() {
		return textVisible;
	}
}
