package com.valletro.dzh;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** What the news area's tests do beside AppDriver: the user's taps on lists, and the activities they start. */
public final class NewsSteps {

    private NewsSteps() {
    }

    /** The first view of a type under root, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The texts of the views under root that are not hidden, in order; a view no window holds (a
     * row an adapter made) is laid out first on a phone-sized screen.
     */
    public static List<String> texts(View root) {
        if (!root.isAttachedToWindow()) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /**
     * The texts the user sees under root: text views with a height, inside the bounds of every
     * view that holds them and of the window, in order (a view no window holds: laid out on a
     * phone-sized screen).
     */
    public static List<String> shown(View root) {
        texts(root);
        List<String> shown = new ArrayList<>();
        if (root.isAttachedToWindow()) {
            collectInWindow(root, shown);
        } else {
            collectShown(root, 0, 0, 1080, 1920, shown);
        }
        return shown;
    }

    /** Collects the texts of view and the views it holds that show a part inside the window. */
    private static void collectInWindow(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        View window = view.getRootView();
        android.graphics.Rect seen = new android.graphics.Rect();
        if (!view.getGlobalVisibleRect(seen) || !seen.intersect(0, 0, window.getWidth(), window.getHeight())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectInWindow(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Collects what view shows of the window (left, top, right, bottom) in its parent's coordinates. */
    private static void collectShown(View view, int left, int top, int right, int bottom, List<String> texts) {
        int l = Math.max(left, view.getLeft()), t = Math.max(top, view.getTop());
        int r = Math.min(right, view.getRight()), b = Math.min(bottom, view.getBottom());
        if (view.getVisibility() != View.VISIBLE || l >= r || t >= b) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            int x = view.getScrollX() - view.getLeft(), y = view.getScrollY() - view.getTop();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectShown(((ViewGroup) view).getChildAt(i), l + x, t + y, r + x, b + y, texts);
            }
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The list's rows that hold an item with the extra (a headline, a title), in order. */
    public static List<String> rows(ListView list, String extra) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Intent && ((Intent) item).getStringExtra(extra) != null) {
                rows.add(((Intent) item).getStringExtra(extra));
            }
        }
        return rows;
    }

    /** Taps the list's row at position, after the user scrolls the list to it and it has settled, and lets the app settle. */
    public static void tapRow(AdapterView<?> list, int position) {
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            AppDriver.settle();
        }
        AppDriver.tapRow(list, position);
        AppDriver.settle();
    }

    /** Taps the row of the first item whose extra is value. */
    public static void tapRow(ListView list, String extra, String value) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Intent && value.equals(((Intent) item).getStringExtra(extra))) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("no row " + value);
    }

    /** Taps the recycler's item at position, and lets the app settle. */
    public static void tapItem(RecyclerView list, int position) {
        AppDriver.tapRow(list, position);
        AppDriver.settle();
    }

    /** Swipes v to the left across most of its width, as a finger does through its window, and lets the app settle. */
    public static void swipeLeft(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f, from = at[0] + v.getWidth() * 0.95f, to = at[0] + v.getWidth() * 0.05f;
        long start = android.os.SystemClock.uptimeMillis();
        for (int step = 0; step <= 11; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(start, start + step * 10, action, from + (to - from) * Math.min(step, 10) / 10, y, 0);
            e.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        AppDriver.settle();
    }

    /** Starts the activity the app asked for last (as Android would) and lets it settle. */
    public static Activity startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity started = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        AppDriver.settle();
        return started;
    }

    /** The stand-in's requests whose text holds part. */
    public static List<String> requests(String part) {
        List<String> found = new ArrayList<>();
        for (String r : AppDriver.http().getRequests()) {
            if (r.contains(part)) {
                found.add(r);
            }
        }
        return found;
    }
}
