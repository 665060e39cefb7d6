/*
 * Shows a grid of SeriesValue items in a bubble popup anchored to a view, either below it with the
 * arrow pointing up or above it with the arrow pointing down. The items list is owned here and
 * shared with the adapter, so setItems refills it in place, and the grid width is fixed at
 * construction to the display width minus a margin. A tap marks the item as selected in the
 * adapter and then forwards the click to an optional listener.
 */
package app.chart.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.daasuu.bl.BubbleLayout;

import adapter.ItemAdapter;
import app.aadc.DimenIds;
import app.aadc.LayoutIds;
import app.aadc.ResourceIdsMain;
import app.chart.settings.SeriesValue;
import com.daasuu.bl.ArrowDirection;
import popup.PopupHelper;

import java.util.ArrayList;
import java.util.List;

public class ItemListPopup implements AdapterView.OnItemClickListener {
    public static final String TAG = "i";
    private BubbleLayout bubble;
    private PopupWindow popupWindow;
    private GridView gridView;
    /**
     * Same list instance the adapter was built with; it is cleared and refilled, never replaced,
     * so the adapter keeps seeing the current items.
     */
    private ArrayList<SeriesValue> items;
    private ItemAdapter adapter;
    // GridView listener
    private AdapterView.OnItemClickListener itemListener;
    private int itemHeight;
    private int padding;
    private int gridWidth;

    public ItemListPopup(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        bubble = (BubbleLayout) inflater.inflate(LayoutIds.item_list_popup, null);
        gridView = bubble.findViewById(ResourceIdsMain.grid_view);
        items = new ArrayList<>();
        adapter = new ItemAdapter(context, items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        itemHeight = context.getResources().getDimensionPixelSize(DimenIds.popup_item_height);
        padding = context.getResources().getDimensionPixelSize(DimenIds.popup_padding);
        // The cast requires the constructor to receive an Activity context.
        WindowManager wm = ((Activity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        gridWidth = point.x;
        int margin = context.getResources().getDimensionPixelSize(DimenIds.popup_margin);
        gridWidth -= margin;
        gridView.getLayoutParams().width = gridWidth;
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void setColumnCount(int count) {
        adapter.setColumnCount(count);
        gridView.setNumColumns(count);
    }

    public void setItems(List<SeriesValue> values) {
        items.clear();
        items.addAll(values);
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        itemListener = onItemClickListener;
    }

    public void setSelectedIndex(int index) {
        adapter.setSelectedIndex(index);
    }

    public void showAt(View anchor) {
        showBelow(anchor, 0, 0);
    }

    /**
     * If the anchor's window y minus deltaY is negative, scrollY is added back; for example, y -40
     * with deltaY 0 and scrollY 120 places the popup from 80 instead.
     */
    public void showBelow(View anchor, int scrollY, int deltaY) {
        if (isShowing()) {
            dismiss();
        }
        int[] pos = new int[2];
        anchor.getLocationInWindow(pos);
        if (pos[1] - deltaY < 0) {
            pos[1] += scrollY;
        }
        Util.logDebug(TAG, "AADC Popup ScrollY: " + scrollY);
        gridView.invalidate();
        gridView.requestLayout();
        bubble.setArrowPosition(pos[0] + anchor.getWidth() / 4);
        bubble.setArrowDirection(ArrowDirection.TOP);
        // measure(0, 0) uses unspecified measure specs, letting the bubble take its natural size
        // before the popup is created.
        bubble.measure(0, 0);
        popupWindow = PopupHelper.create(anchor.getContext(), bubble);
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                pos[0], anchor.getHeight() + pos[1]);
    }

    public void showAbove(View anchor) {
        if (isShowing()) {
            dismiss();
        }
        int[] pos = new int[2];
        anchor.getLocationInWindow(pos);
        gridView.invalidate();
        gridView.requestLayout();
        bubble.setArrowPosition(pos[0] + anchor.getWidth() / 4);
        bubble.setArrowDirection(ArrowDirection.BOTTOM);
        bubble.measure(0, 0);
        popupWindow = PopupHelper.create(anchor.getContext(), bubble);
        popupWindow.setFocusable(true);
        popupWindow.update();
        int columnCount = gridView.getNumColumns();
        // Row count rounds up, for example 7 items in 3 columns give 3 rows; with 100 px items, 20
        // px padding and the anchor at y 900, the popup top is 900 - 300 - 20 = 580.
        int rowCount = (int) Math.ceil(items.size() * 1.0 / columnCount);
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                pos[0], pos[1] - rowCount * itemHeight - padding);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long resId) {
        Object item = adapterView.getAdapter().getItem(position);
        if (item instanceof SeriesValue) {
            // indexOf uses equals, so among equal items the first one gets marked as selected.
            adapter.setSelectedIndex(items.indexOf(item));
            adapter.notifyDataSetChanged();
            if (itemListener != null) {
                itemListener.onItemClick(adapterView, view, position, resId);
            }
        }
    }
}
