/*
 * Lets the user drag any direct child of this RelativeLayout to a new spot and drop it there. A
 * touch listener on each child records the touched child, pins it to the top-left corner with
 * margins equal to its current offset, and notes the grab point. onInterceptTouchEvent and
 * onTouchEvent start a drag once the pointer is more than 10 pixels from that point. While
 * dragging, onDraw paints a bitmap snapshot of the hidden child at the clamped pointer position;
 * on up or cancel the child's margins take the final position and it is shown again.
 */
package com.valletro.mwinner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class DragDropLayout extends RelativeLayout {

  /**
   * These hold the measure specs passed to onMeasure, which createDragBitmap reuses to remeasure
   * the dragged child.
   */
  private int measuredWidth;
  private int measuredHeight;
  /**
   * Grab point inside the dragged child, in the child's own coordinates, subtracted from pointer
   * positions so the snapshot keeps the same grab point.
   */
  private float touchOffsetX;
  private float touchOffsetY;
  /**
   * Set once movement passes the threshold and cleared only in endDrag.
   */
  private boolean dragging;
  /**
   * Child picked up on ACTION_DOWN; null when no drag is pending, and a second down is ignored
   * while it is set.
   */
  private View dragView;
  private int dragViewWidth;
  private int dragViewHeight;
  private Bitmap dragBitmap;
  /**
   * Top-left of the snapshot in layout coordinates, already clamped.
   */
  private float dragX;
  private float dragY;
  /**
   * Child's offset inside this layout at pickup, used by getDistance to turn the grab point into
   * layout coordinates.
   */
  private int viewOffsetX;
  private int viewOffsetY;
  private final String className = getClass().getCanonicalName();

  /**
   * Returning false lets the child still handle the down itself, while the layout keeps seeing the
   * rest of the gesture.
   */
  private OnTouchListener touchListener = new OnTouchListener() {
    @Override
    public boolean onTouch(View view, MotionEvent ev) {
      if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        if (dragView == null) {
          dragView = view;
          // Get offset for relative layout
          int[] viewPosition = new int[2];
          // Both positions are in window coordinates, so their difference is the offset inside
          // this layout, e.g. child at (120, 300) and layout at (20, 100) give (100, 200).
          int[] relPosition = new int[2];
          dragView.getLocationInWindow(viewPosition);
          DragDropLayout.this.getLocationInWindow(relPosition);

          RelativeLayout.LayoutParams lp = (LayoutParams) dragView.getLayoutParams();
          viewOffsetX = viewPosition[0] - relPosition[0];
          viewOffsetY = viewPosition[1] - relPosition[1];

          // Take view out from relative layout
          lp.addRule(RelativeLayout.ALIGN_BASELINE, 0);
          // Removing every alignment rule (0) and pinning to parent left and top (-1 is
          // RelativeLayout.TRUE) makes the margins alone place the child, so endDrag can write the
          // drop position into them.
          lp.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
          lp.addRule(RelativeLayout.ALIGN_LEFT, 0);
          lp.addRule(RelativeLayout.ALIGN_RIGHT, 0);
          lp.addRule(RelativeLayout.ALIGN_TOP, 0);

          lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
          lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
          lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
          lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
          lp.leftMargin = viewOffsetX;
          lp.topMargin = viewOffsetY;
          dragView.setLayoutParams(lp);

          // Remember touch point and dragView width and height
          touchOffsetX = ev.getX();
          // In onTouch these coordinates are relative to the touched child.
          touchOffsetY = ev.getY();
          dragViewWidth = dragView.getWidth();
          dragViewHeight = dragView.getHeight();
        }
      }
      return false;
    }
  };

  public interface DragDropListener {
  }

  public DragDropLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public DragDropLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    // ViewGroups skip onDraw by default; without this the snapshot would never be painted.
    setWillNotDraw(false);
  }

  @Override
  protected void onFinishInflate() {
    // Only children present at inflation get the listener.
    int childCount = getChildCount();
    for (int i = 0; i < childCount; ++i) {
      View child = getChildAt(i);
      child.setOnTouchListener(touchListener);
    }
    super.onFinishInflate();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_MOVE:
        // Returning true below takes the move stream away from the child once dragging starts.
        if (dragView != null && getDistance(ev.getX(), ev.getY()) > 10) {
          dragging = true;
        }
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        if (!dragging) {
          // Up without a drag releases the pending child.
          dragView = null;
        }
        break;
    }
    return dragging || super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_MOVE:
        // E.g. grab (10, 10) in a child at offset (100, 200): pointer (118, 210) gives distance 8,
        // so no drag yet.
        if (!dragging && dragView != null && getDistance(ev.getX(), ev.getY()) > 10) {
          dragging = true;
        }
        if (dragging) {
          // The snapshot is taken lazily on the first dragging move.
          if (dragBitmap == null) {
            createDragBitmap();
          }
          updateDragPosition(ev.getX(), ev.getY());
          return true;
        } else {
          return super.onTouchEvent(ev);
        }
      case MotionEvent.ACTION_DOWN:
        // Claiming the down keeps the rest of the gesture coming to this layout.
        if (dragView != null) {
          return true;
        }
        return super.onTouchEvent(ev);
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        // After this block control falls into default and returns the superclass result.
        if (dragging) {
          endDrag();
        } else {
          dragView = null;
        }
      default:
        return super.onTouchEvent(ev);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (dragBitmap != null) {
      canvas.drawBitmap(dragBitmap, dragX, dragY, null);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    measuredWidth = widthMeasureSpec;
    measuredHeight = heightMeasureSpec;
  }

  private double getDistance(float eventX, float eventY) {
    return Math.sqrt(Math.pow(eventX - touchOffsetX - viewOffsetX, 2)
        + Math.pow(eventY - touchOffsetY - viewOffsetY, 2));
  }

  private void updateDragPosition(float eventX, float eventY) {
    // Clamp to [0, size minus child size]; with width 500, child 100: pointer 30 grab 50 gives 0,
    // pointer 480 grab 10 gives 400. The min runs last, so a child wider than the layout yields a
    // negative value.
    dragX = eventX - touchOffsetX;
    dragY = eventY - touchOffsetY;
    dragX = Math.max(0, dragX);
    dragY = Math.max(0, dragY);
    dragX = Math.min(dragX, getWidth() - dragViewWidth);
    dragY = Math.min(dragY, getHeight() - dragViewHeight);
    invalidate();
  }

  private void endDrag() {
    // Margins are truncated to int; dragView is cleared last because the steps before use it.
    LayoutParams lp = (LayoutParams) dragView.getLayoutParams();
    lp.leftMargin = (int) dragX;
    lp.topMargin = (int) dragY;
    dragView.setLayoutParams(lp);
    dragView.setVisibility(View.VISIBLE);
    if (dragBitmap != null) {
      dragBitmap.recycle();
    }
    dragBitmap = null;
    dragging = false;
    invalidate();
    dragView = null;
  }

  public void setOnDragDropListener(DragDropListener listener) {

  }

  /**
   * Saves the child's drawing-cache flags, forces a cache with a transparent background, copies
   * it, restores the flags, then hides the child so only the snapshot shows.
   */
  private void createDragBitmap() {
    dragView.setPressed(false);
    dragView.clearFocus();

    int[] location = new int[2];
    dragView.getLocationInWindow(location);
    boolean willNotCache = dragView.willNotCacheDrawing();
    dragView.setWillNotCacheDrawing(false);

    boolean isCacheEnabled = dragView.isDrawingCacheEnabled();
    dragView.setDrawingCacheEnabled(true);

    int backgroundColor = dragView.getDrawingCacheBackgroundColor();
    dragView.setDrawingCacheBackgroundColor(0);
    // An existing cache built with another background color is thrown away so it is rebuilt
    // transparent.
    if (backgroundColor != 0) {
      dragView.destroyDrawingCache();
    }
    measureChild(dragView, measuredWidth, measuredHeight);
    dragView.buildDrawingCache(true);
    Bitmap cache = dragView.getDrawingCache(true);
    if (cache == null) {
      // A missing cache is reported as an OutOfMemoryError carrying the measured size.
      throw new OutOfMemoryError(className + ": drawingCache is null." + " w: "
          + dragView.getMeasuredWidth() + " h: " + dragView.getMeasuredHeight());
    }
    // Copied because destroyDrawingCache below releases the cache bitmap.
    dragBitmap = Bitmap.createBitmap(cache);
    dragView.destroyDrawingCache();
    dragView.setWillNotCacheDrawing(willNotCache);
    dragView.setDrawingCacheEnabled(isCacheEnabled);
    dragView.setDrawingCacheBackgroundColor(backgroundColor);

    dragView.setVisibility(View.INVISIBLE);
    invalidate();
  }
}
