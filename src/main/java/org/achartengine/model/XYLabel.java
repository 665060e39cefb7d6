/*
 * Holds the settings for one axis label: optional text and an optional image, each with its own
 * offset, plus a grid line with its own colour, stroke style and width. Every setter returns the
 * same instance, so a label can be configured in one chained expression. Offsets are stored as
 * points and converted from DIP to pixels when they are set, using the context given to the
 * constructor.
 */
package org.achartengine.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

import org.achartengine.renderer.BasicStroke;
import org.achartengine.util.Util;

/**
 * A chart label with optional text, image and grid line.
 */
public class XYLabel implements Serializable {

	private String mText = "";
	/**
	 * Both offsets start at (0, 0) and are changed in place by the setters, never replaced.
	 */
	private Point mTextOffset;
	private Drawable mImage = null;
	private Point mImageOffset;
	/**
	 * Grid defaults are hidden, colour 0, solid stroke and width 1.0.
	 */
	private boolean mShowGrid = false;
	private int mGridColor = 0;
	private BasicStroke mGridStyle = BasicStroke.SOLID;
	private float mGridWidth = 1.0f;
	/**
	 * Used only for DIP conversion; when it is null, offsets keep the raw units passed in.
	 */
	private Context mContext;

	/**
	 * Builds a new label.
	 * 
	 * @param context
	 *            the context used to convert offsets to DIP
	 */
	public XYLabel(Context context) {
		mTextOffset = new Point(0, 0);
		mImageOffset = new Point(0, 0);
		mContext = context;
	}

	/**
	 * With no context, the offset setters store their arguments unchanged, so 10 stays 10.
	 */
	public XYLabel() {
		this(null);
	}
	
	public int getGridColor() {
		return mGridColor;
	}

	public BasicStroke getGridStyle() {
		return mGridStyle;
	}

	public float getGridWidth() {
		return mGridWidth;
	}

	public Drawable getImage() {
		return mImage;
	}

	/**
	 * Returns the stored point itself, so changes made through it alter this label.
	 */
	public Point getImageOffset() {
		return mImageOffset;
	}

	public float getImageXOffset() {
		return mImageOffset.getX();
	}

	public float getImageYOffset() {
		return mImageOffset.getY();
	}

	public String getText() {
		return mText;
	}

	public Point getTextOffset() {
		return mTextOffset;
	}

	public float getTextXOffset() {
		return mTextOffset.getX();
	}

	public float getTextYOffset() {
		return mTextOffset.getY();
	}

	public boolean isShowGrid() {
		return mShowGrid;
	}

	/** Whether the renderer draws this label's text; a subclass may hide it. */
	public boolean isTextVisible() {
		return true;
	}

	public XYLabel setGridColor(int gridColor) {
		mGridColor = gridColor;
		return this;
	}

	public XYLabel setGridStyle(BasicStroke gridStyle) {
		mGridStyle = gridStyle;
		return this;
	}

	public XYLabel setGridWidth(float gridWidth) {
		mGridWidth = gridWidth;
		return this;
	}

	public XYLabel setImage(Drawable image) {
		mImage = image;
		return this;
	}

	/**
	 * Each axis is converted separately through setImageXOffset and setImageYOffset.
	 */
	public XYLabel setImageOffset(float x, float y) {
		setImageXOffset(x);
		setImageYOffset(y);
		
		return this;
	}

	public XYLabel setImageXOffset(float x) {
		// On a screen whose density scale is 2, an argument of 10 is stored as 20 pixels.
		mImageOffset.setX(Util.getDimensionInDIP(mContext, x));
		return this;
	}

	public XYLabel setImageYOffset(float y) {
		mImageOffset.setY(Util.getDimensionInDIP(mContext, y));
		return this;
	}

	public XYLabel setShowGrid(boolean showGrid) {
		mShowGrid = showGrid;
		return this;
	}

	public XYLabel setText(String text) {
		this.mText = text;
		return this;
	}

	public XYLabel setTextOffset(float x, float y) {
		setTextXOffset(x);
		setTextYOffset(y);
		return this;
	}
	
	/**
	 * The value is converted once here, so getTextXOffset already returns pixels.
	 */
	public XYLabel setTextXOffset(float x) {
		mTextOffset.setX(Util.getDimensionInDIP(mContext, x));
		return this;
	}

	public XYLabel setTextYOffset(float y) {
		mTextOffset.setY(Util.getDimensionInDIP(mContext, y));
		return this;
	}
}
