/*
 * Lets the user reorder list rows by dragging a handle, but only while a drop listener is set. On
 * ACTION_DOWN, onInterceptTouchEvent checks whether the touch lands near the row's view_dragger
 * child. If it does, it copies the row into a bitmap and floats it in its own window through
 * WindowManager. onTouchEvent then moves that image with the finger, recomputes the drop position,
 * resizes rows to open a spacer and auto-scrolls near the edges. On up or cancel the image is
 * removed, the listener gets both positions minus the header count, and row heights are reset; a
 * non-null dragView marks a drag in progress.
 */
package com.valletro.mwinner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.valletro.dzh.R;
import com.valletro.dzh.ButtonAttrs;

public class TouchInterceptorNew extends ListView {
	private final int touchSlop;
	private DropListener dropListener;
	private ImageView dragView;
	private int sourcePosition;
	private int dragPosition;
	private Bitmap dragBitmap;
	private WindowManager.LayoutParams dragLayoutParams;
	private WindowManager windowManager;

	private Rect hitRect = new Rect();

	/**
	 * Distance from the touch point to the top of the grabbed row, so the floating image keeps the
	 * same offset under the finger.
	 */
	private int touchOffsetY;
	/**
	 * Added to view y values to place the floating window in screen coordinates.
	 */
	private int rawOffsetY; // offset between raw and view y coordinates
	private int rawOffsetX; // offset between raw and view x coordinates
	/**
	 * Normal row height and drop-gap height, read from the styled attributes in the constructor.
	 */
	private int itemHeight;
	private int spacerHeight;
	private int listHeight;
	/**
	 * Auto-scroll starts when the finger goes above upperScrollBound or below lowerScrollBound.
	 */
	private int upperScrollBound;
	private int lowerScrollBound;

	private GestureDetector gestureDetector;

	public TouchInterceptorNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();

		// Attribute index 1 is the row height and index 0 the spacer height; each falls back to 1
		// pixel when unset.
		TypedArray a = context.obtainStyledAttributes(attrs, ButtonAttrs.TOUCH_INTERCEPTOR_NEW);
		itemHeight = a.getDimensionPixelSize(1, 1);
		spacerHeight = a.getDimensionPixelSize(0,
				1);
		a.recycle();
	}

	/**
	 * The bounds start close to the touch-down point and relax to the thirds once the finger
	 * crosses them. For example, with listHeight 900 and a press at y=200 with slop 16, upper
	 * starts at 184 and becomes 300 once y reaches 300.
	 */
	private void updateScrollBounds(int y) {
		if (y >= listHeight / 3) {
			upperScrollBound = listHeight / 3;
		}
		if (y <= listHeight * 2 / 3) {
			lowerScrollBound = listHeight * 2 / 3;
		}
	}

	private void adjustItemHeights() {
		// Child index of the drop target. When dragging downward the gap moves one row further,
		// because the source row above it collapses.
		int position = dragPosition - getFirstVisiblePosition();
		if (dragPosition > sourcePosition) {
			position++;
		}
		View first = getChildAt(sourcePosition - getFirstVisiblePosition());
		// When header rows are on screen, children are changed only once i minus the first visible
		// position reaches the header count, so header views keep their size.
		boolean doScroll = getFirstVisiblePosition() < getHeaderViewsCount();
		// Runs until getChildAt returns null, one past the last laid-out child.
		for (int i = 0;; i++) {
			if (!doScroll || (i - getFirstVisiblePosition() >= getHeaderViewsCount())) {
				View v = getChildAt(i);
				if (v == null) {
					break;
				}
				int height = itemHeight;
				int visibility = View.VISIBLE;
				// The source row stays invisible while hovering over its own slot; otherwise it
				// shrinks to 1px and is GONE, so the spacer stands in for it.
				if (v.equals(first)) {
					// processing the item that is being dragged
					if (dragPosition == sourcePosition) {
						// the item is staying in place
						visibility = View.INVISIBLE;
					} else {
						// the item is not in it's original spot
						height = 1;
						visibility = View.GONE;
					}
				} else if (i == position && dragPosition < getCount() - 1) {
					height = spacerHeight;
				}
				ViewGroup.LayoutParams params = v.getLayoutParams();
				params.height = height;
				v.setLayoutParams(params);
				v.setVisibility(visibility);
			}
		}
	}

	private void moveDragView(int x, int y) {
		WindowManager.LayoutParams layoutParams = dragLayoutParams;
		// Only y is updated, so the image slides vertically at the x fixed in startDrag; this
		// converts view y to screen y.
		int pos = y - touchOffsetY + rawOffsetY;
		layoutParams.y = pos;
		windowManager.updateViewLayout(dragView, layoutParams);
	}

	private int getDropPosition(int y) {
		// Shifts the probe point up by the touch offset plus a fixed 32px. Then rows at or above
		// the source move one slot on: with source 3, a hit on row 2 gives 3, a hit on 3 gives 4
		// and a hit on 5 stays 5. A miss above the list gives 0, and a miss below gives
		// INVALID_POSITION, which callers ignore.
		y -= touchOffsetY + 32;
		int position = getPositionAtPoint(0, y);
		if (position >= 0) {
			if (position <= sourcePosition) {
				position++;
			}
		} else {
			if (y < 0) {
				position = 0;
			}
		}
		return position;
	}

	/** Get the position of any visible item at a point */
	private int getPositionAtPoint(int x, int y) {
		// Reuses hitRect to avoid allocating on every move; children are scanned last to first.
		Rect frame = hitRect;

		int numChildren = getChildCount();
		for (int i = numChildren - 1; i >= 0; i--) {
			View view = getChildAt(i);
			view.getHitRect(frame);
			if (frame.contains(x, y)) {
				return getFirstVisiblePosition() + i;
			}
		}

		return INVALID_POSITION;
	}

	private void startDrag(Bitmap bitmap, int y) {
		// Clears any earlier floating image and bitmap before building a new one.
		removeDragView();
		dragLayoutParams = new WindowManager.LayoutParams();
		dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		dragLayoutParams.x = rawOffsetX;
		dragLayoutParams.y = y - touchOffsetY + rawOffsetY;
		dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// The image window neither takes focus nor receives touches, so all drag events keep
		// reaching this list.
		dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		dragLayoutParams.format = PixelFormat.TRANSLUCENT;
		dragLayoutParams.windowAnimations = 0;
		Context mContext = getContext();
		ImageView imageView = new ImageView(mContext);
		imageView.setBackgroundColor(mContext.getResources().getColor(R.color.drag_bg_color));
		imageView.setImageBitmap(bitmap);
		// Kept so removeDragView can recycle the bitmap when the drag ends.
		dragBitmap = bitmap;

		windowManager = (WindowManager) mContext.getSystemService("window");
		windowManager.addView(imageView, dragLayoutParams);
		dragView = imageView;
	}

	/**
	 * Can be called when no drag is active; clearing dragView ends the drag for both touch
	 * handlers.
	 */
	private void removeDragView() {
		if (dragView != null) {
			WindowManager wm = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
			wm.removeView(dragView);
			dragView.setImageDrawable(null);
			dragView = null;
		}
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
	}

	/**
	 * Resets every child to itemHeight and VISIBLE. When it runs out of children it calls
	 * layoutChildren to fill rows exposed by the collapsed gap, then stops once there is still no
	 * child at i. Both calls in this class pass false, so the adapter is not reset.
	 */
	private void restoreItemHeights(boolean forceSetAdapter) {
		for (int i = 0;; i++) {
			if (i >= getHeaderViewsCount() || getFirstVisiblePosition() >= getHeaderViewsCount()) {
				View first = getChildAt(i);
				if (first == null) {
					if (forceSetAdapter) {
						int pos = getFirstVisiblePosition();
						View firstView = getChildAt(0);
						int top = firstView.getTop();
						setAdapter(getAdapter());
						setSelectionFromTop(pos, top);
					}
					layoutChildren();
					first = getChildAt(i);
					if (first == null) {
						break;
					}
				}
				ViewGroup.LayoutParams params = first.getLayoutParams();
				params.height = itemHeight;
				first.setLayoutParams(params);
				first.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (dropListener != null) {
			int action = event.getAction() & MotionEvent.ACTION_MASK;

			if (action == MotionEvent.ACTION_DOWN) {
				removeDragView();
				int x = (int) event.getX();
				int y = (int) event.getY();
				// pointToPosition returns -1 when the press is not on a row, and then no drag
				// starts.
				int itemNumber = pointToPosition(x, y);
				if (itemNumber != -1) {
					View item = (ViewGroup) getChildAt(itemNumber - getFirstVisiblePosition());
					touchOffsetY = y - item.getTop();
					rawOffsetY = (int) event.getRawY() - y;
					rawOffsetX = (int) event.getRawX() - x;

					View dragger = item.findViewById(R.id.view_dragger);
					if (dragger != null) {
						Rect rect = hitRect;
						int[] buffer = new int[2];
						dragger.getLocationInWindow(buffer);
						int draggerWidth = dragger.getMeasuredWidth();
						int topBorder = dragger.getMeasuredHeight();
						// Hit area around the handle runs from half its width to the left to 1.5
						// widths to the right, and from one height above to two below. For a 40x40
						// handle at (600,300) that is (580,260)-(660,380), tested against the raw
						// screen touch.
						rect.set(buffer[0] - draggerWidth / 2, buffer[1] - topBorder, (int) (buffer[0]
								+ draggerWidth * 1.5), buffer[1] + topBorder * 2);
						if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
							dragView = null;
						} else {
							item.setDrawingCacheEnabled(true);
							Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());
							startDrag(bitmap, y);
							dragPosition = itemNumber;
							sourcePosition = itemNumber;
							listHeight = getHeight();
							int touchSlop = this.touchSlop;

							// Keeps at least touchSlop around the press before auto-scroll can
							// start.
							upperScrollBound = Math.min(y - touchSlop, listHeight / 3);
							lowerScrollBound = Math.max(y + touchSlop, listHeight * 2 / 3);
							// Returns without calling super, so the list does not handle this down
							// event itself.
							return false;
						}
					}
				}
			} else if (action == MotionEvent.ACTION_UP) {
				// Handles an up that arrives here instead of in onTouchEvent. The dragPosition
				// range check skips INVALID_POSITION, and header-adjusted positions are clamped at
				// 0.
				if (dragView != null) {
					dragView.getDrawingRect(hitRect);
					removeDragView();
					if (dropListener != null && dragPosition >= 0 && dragPosition < getCount()) {
						dropListener.onDrop(Math.max(sourcePosition - getHeaderViewsCount(), 0),
								Math.max(dragPosition - getHeaderViewsCount(), 0));
					}
					restoreItemHeights(false);
				}
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	public interface DropListener {
		void onDrop(int from, int to);
	}

	/**
	 * Refreshes the items of an array adapter after the size changed.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (getAdapter() instanceof ArrayAdapter<?>) {
			((ArrayAdapter<?>) getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		// While a drag is active, every event is consumed and the list's own scrolling is
		// bypassed.
		if (dropListener != null && dragView != null) {
			int action = ev.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					Rect r = hitRect;
					dragView.getDrawingRect(r);
					removeDragView();
					if (dropListener != null && dragPosition >= 0 && dragPosition < getCount()) {
						dropListener.onDrop(Math.max(sourcePosition - getHeaderViewsCount(), 0),
								Math.max(dragPosition - getHeaderViewsCount(), 0));
					}
					restoreItemHeights(false);
					break;

				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					int x = (int) ev.getX();
					int y = (int) ev.getY();
					moveDragView(x, y);
					int itemnum = getDropPosition(y);
					if (itemnum >= 0) {
						// Rows are resized only on down or when the target row changes, to avoid
						// relayout on every move.
						if (action == MotionEvent.ACTION_DOWN || itemnum != dragPosition) {
							dragPosition = itemnum;
							adjustItemHeights();
						}

						updateScrollBounds(y);
						int speed = 0;
						// Scroll speed in px per event, slow near a bound and fast beyond the
						// midpoint. With listHeight 900 and bounds 300/600, y in (600,750] gives 4
						// and y above 750 gives 16; y in [150,300) gives -4 and y below 150 gives
						// -16.
						if (y > lowerScrollBound) {
							speed = y <= (lowerScrollBound + listHeight) / 2 ? 4 : 16;
						} else if (y < upperScrollBound) {
							speed = y >= upperScrollBound / 2 ? -4 : -16;
						}
						if (speed != 0) {
							int listHeight = this.listHeight;
							// Anchors on the row at the list's middle, retrying 64px plus a
							// divider lower if the middle misses a row, then moves it up or down
							// by speed pixels.
							int selectedItemIndex = pointToPosition(0, listHeight / 2);
							if (selectedItemIndex == INVALID_POSITION) {
								selectedItemIndex = pointToPosition(0, listHeight / 2
										+ getDividerHeight() + 64);
							}
							selectedItemIndex += getHeaderViewsCount();
							View v = getChildAt(selectedItemIndex - getFirstVisiblePosition());
							if (v != null) {
								int position = v.getTop();
								setSelectionFromTop(selectedItemIndex, position - speed);
							}
						}
					}
					break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}
}
