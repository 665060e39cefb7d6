/*
 * Builds a bubble-shaped popup that lists chart indicators in four grids filled from paired name
 * and code string arrays, and reports the tapped item's title and code to a listener. Two tabs
 * switch between the panel holding the first three grids and the fourth grid. The constructor also
 * fills two code-to-name maps, labels for the first three arrays and descriptions for the fourth;
 * getDescription, hasEntry and selectMatching use these maps to highlight the grid cell whose text
 * matches a given code. showPopup attaches the reused bubble to a new PopupWindow each time, and a
 * tap on an item clears all highlights, selects that item and dismisses the popup.
 */
package app.chart.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.gridlayout.widget.GridLayout;

import com.daasuu.bl.BubbleLayout;

import app.aadc.ArrayIds;
import app.aadc.LayoutIds;
import app.aadc.ResourceIdsMain;
import app.chart2.ChartDataLoader;
import popup.PopupHelper;


import java.util.HashMap;

public class IndicatorPopup implements View.OnClickListener {
    private final GridLayout gridFirst;
    private final GridLayout gridSecond;
    private final GridLayout gridThird;
    private final GridLayout gridFourth;
    private final BubbleLayout bubble;
    private final SelectListener listener;
    /**
     * Maps indicator code to display name for the main, sub and other arrays; the fourth grid's
     * names live in descriptions instead.
     */
    private final HashMap<String, String> labels;
    private final HashMap<String, String> descriptions;
    private PopupWindow popupWindow;
    private boolean compact;

    public IndicatorPopup(Context context, boolean compact, SelectListener listener) {
        this.listener = listener;
        this.compact = compact;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated once with no parent and reused by every showPopup call.
        bubble = (BubbleLayout) inflater.inflate(LayoutIds.indicator_popup, null);
        gridFirst = bubble.findViewById(ResourceIdsMain.grid_main);
        gridSecond = bubble.findViewById(ResourceIdsMain.grid_sub);
        gridThird = bubble.findViewById(ResourceIdsMain.grid_other);
        gridFourth = bubble.findViewById(ResourceIdsMain.grid_aframe);
        String[] mainIndexes = context.getResources().getStringArray(ArrayIds.main_index_names);
        String[] mainIndexCodes = context.getResources().getStringArray(ArrayIds.main_index_codes);
        // This is the layout resource used to inflate each item view of the main and other grids,
        // not a pixel amount.
        final int paddingPx = LayoutIds.indicator_item;
        populateGrid(context, mainIndexes, mainIndexCodes, gridFirst, paddingPx);
        String[] subIndexes = context.getResources().getStringArray(ArrayIds.sub_index_names);
        String[] subIndexCodes = context.getResources().getStringArray(ArrayIds.sub_index_codes);
        String[] otherIndexes = context.getResources().getStringArray(ArrayIds.other_index_names);
        String[] otherIndexCodes = context.getResources().getStringArray(ArrayIds.other_index_codes);
        populateGrid(context, otherIndexes, otherIndexCodes, gridThird, paddingPx);
        String[] aframeIndexes = context.getResources().getStringArray(ArrayIds.aframe_index_names);
        String[] aframeIndexCodes = context.getResources().getStringArray(ArrayIds.aframe_index_codes);
        populateGrid(context, aframeIndexes, aframeIndexCodes, gridFourth, LayoutIds.indicator_item_multiline);
        final View tab0 = bubble.findViewById(ResourceIdsMain.tab_primary);
        final View tab1 = bubble.findViewById(ResourceIdsMain.tab_secondary);
        final View tabPanel0 = bubble.findViewById(ResourceIdsMain.panel_primary);
        // The two tabs toggle each other: the tapped tab is disabled so it reads as current, and
        // only one of the two panels stays visible.
        tab0.setOnClickListener(v -> {
            tab0.setEnabled(false);
            tab1.setEnabled(true);
            tabPanel0.setVisibility(View.VISIBLE);
            gridFourth.setVisibility(View.GONE);
        });
        tab1.setOnClickListener(v -> {
            tab0.setEnabled(true);
            tab1.setEnabled(false);
            tabPanel0.setVisibility(View.GONE);
            gridFourth.setVisibility(View.VISIBLE);
        });
        labels = new HashMap<>();
        descriptions = new HashMap<>();
        for (int i = 0; i < mainIndexes.length; i++) {
            labels.put(mainIndexCodes[i], mainIndexes[i]);
        }
        for (int i = 0; i < subIndexes.length; i++) {
            // Blank codes are skipped so placeholder cells get no label entry.
            if (!"".equals(subIndexCodes[i])) {
                labels.put(subIndexCodes[i], subIndexes[i]);
            }
        }
        for (int i = 0; i < otherIndexes.length; i++) {
            labels.put(otherIndexCodes[i], otherIndexes[i]);
        }
        for (int i = 0; i < aframeIndexes.length; i++) {
            descriptions.put(aframeIndexCodes[i], aframeIndexes[i]);
        }
        // Compact mode keeps only the second sub indicator plus a blank cell with an empty code
        // that onClick ignores; it requires at least two sub entries. The labels map was already
        // built from the full arrays, so codes dropped here can still be looked up.
        if (compact) {
            subIndexes = new String[]{subIndexes[1], ""};
            subIndexCodes = new String[]{subIndexCodes[1], ""};
        }
        // The sub grid is filled after the compact trimming, which is why it is filled after the
        // other three.
        populateGrid(context, subIndexes, subIndexCodes, gridSecond, LayoutIds.indicator_item);
        final View scrollDownButton = bubble.findViewById(ResourceIdsMain.btn_scroll_down);
        final NestedScrollView scrollView = bubble.findViewById(ResourceIdsMain.scroll_view);
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // canScrollVertically(1) checks for content below, so the scroll-down button shows
            // only while the view can still scroll further down.
            int visibility = v.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE;
            scrollDownButton.setVisibility(visibility);
        });
        scrollDownButton.setOnClickListener(v -> scrollView.fullScroll(View.FOCUS_DOWN));
    }

    /**
     * Each item view stores its code as its tag, which onClick reads back; codes must be at least
     * as long as titles.
     */
    private void populateGrid(Context context, String[] titles, String[] codes, GridLayout grid, int layout) {
        for (int i = 0; i < titles.length; i++) {
            View view = LayoutInflater.from(context).inflate(layout, grid, false);
            TextView text = view.findViewById(ResourceIdsMain.text_title);
            text.setText(titles[i]);
            view.setTag(codes[i]);
            view.setOnClickListener(this);
            grid.addView(view);
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Looks up the raw key in labels, then the key converted by ChartDataLoader.toDisplayCode,
     * then descriptions with newlines turned into spaces, and returns "" when all three miss.
     */
    public String getDescription(String key) {
        if (labels.containsKey(key)) {
            return labels.get(key);
        } else if (labels.containsKey(ChartDataLoader.toDisplayCode(key))) {
            return labels.get(ChartDataLoader.toDisplayCode(key));
        }
        return descriptions.containsKey(key) ? descriptions.get(key)
                .replaceAll("\n", " ") : "";
    }

    public boolean hasDescription(String key) {
        return descriptions.containsKey(key);
    }

    public boolean hasLabel(String key) {
        return labels.containsKey(ChartDataLoader.toDisplayCode(key));
    }

    public boolean hasEntry(String key) {
        return hasLabel(key) || hasDescription(key);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void clearSelection() {
        GridLayout[] grids = new GridLayout[]{gridFirst, gridSecond, gridThird, gridFourth};
        for (GridLayout grid : grids) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View view = grid.getChildAt(i);
                view.setSelected(false);
            }
        }
    }

    /**
     * Matches by displayed text, not by tag, so every cell whose title (newlines as spaces) equals
     * the looked-up description is selected, and all other cells are cleared.
     */
    public void selectMatching(String key) {
        if (!hasEntry(key)) {
            return;
        }
        GridLayout[] grids = new GridLayout[]{gridFirst, gridSecond, gridThird, gridFourth};
        for (GridLayout grid : grids) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View view = grid.getChildAt(i);
                TextView text = view.findViewById(ResourceIdsMain.text_title);
// If desc does not contains word '\n', keep it unchanged.
                String desc = text.getText().toString().replaceAll("\n", " ");
                boolean match = desc.equals(getDescription(key).replaceAll("\n", " "));
                view.setSelected(match);
            }
        }
    }

    /**
     * Sizes the popup to 95% of the screen width, for example 1026 px on a 1080 px screen, and
     * puts the arrow at the pointer's x position in the window.
     */
    public void showPopup(Activity activity, View anchor, View pointer) {
        Resources resources = pointer.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int maxWidth = Math.round(metrics.widthPixels * 0.95f);
        int[] pos = new int[2];
        pointer.getLocationInWindow(pos);
        Rect statusRect = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(statusRect);
        bubble.setArrowPosition(pos[0]);
        bubble.invalidate();
        // A view can have only one parent, so the reused bubble is detached from its previous
        // popup container before being handed to a new window.
        if (bubble.getParent() != null) {
            ((ViewGroup) bubble.getParent()).removeAllViews();
        }
        popupWindow = PopupHelper.create(pointer.getContext(), bubble);
        popupWindow.setWidth(maxWidth);
        popupWindow.setFocusable(true);
        popupWindow.update();
        // Centered horizontally; the y offset subtracts the visible frame's top and adds the arrow
        // height, so a top of 72 px and an arrow of 20 px give -52.
        popupWindow.showAtLocation(anchor, Gravity.CENTER_HORIZONTAL, 0,
                -statusRect.top + Math.round(bubble.getArrowHeight()));
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() != null) {
            String code = (String) view.getTag();
            // Empty codes mark placeholder cells, such as the compact filler, and are ignored
            // without changing the selection.
            if ("".equals(code)) {
                return;
            }
            if (listener != null) {
                TextView text = view.findViewById(ResourceIdsMain.text_title);
                listener.onItemSelected(text.getText()
                        .toString().replaceAll("\n", " "), code);
            }
            clearSelection();
            view.setSelected(true);
            dismiss();
        }
    }

    public interface SelectListener {
        void onItemSelected(String title, String code);
    }
}
