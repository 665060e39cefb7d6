/*
 * Positions and fills an option-list overlay that already exists in a layout. show() copies the
 * options into a list shared with the adapter, sets the highlighted index and the callback, then
 * places popupView and its arrow next to anchorView and makes it visible. popupView's visibility
 * is the only showing state; hide() empties the list and sets the view to GONE. Tapping a row
 * reports its position to the callback from the last show(). In landscape, show() casts the
 * context to MainActivity.
 */
package com.valletro.mwinner.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;

import chart.setting.ChartSettingDialog;

import java.util.ArrayList;
import java.util.List;

import divider.DividerDecorations.DividerBuilder;

public class OptionPopup {

    private static final String TAG = ChartSettingDialog.class.getSimpleName();

    private Context context;
    private View popupView, anchorView;
    private OptionAdapter adapter;
    private ArrayList<String> options = new ArrayList<>();
    private ImageView arrowView;
    private RecyclerView recyclerView;

    public OptionPopup(Context context, View popupView, ImageView arrowView, RecyclerView recyclerView) {
        this.context = context;
        this.popupView = popupView;
        this.arrowView = arrowView;
        this.recyclerView = recyclerView;
        adapter = new OptionAdapter();
        // The divider color is fixed by marketType at construction.
        this.recyclerView.addItemDecoration(new DividerBuilder(context)
                        .color(Color.parseColor(AppUtils.marketType == 2 ?
                                "#e8e8e8" : "#546e79"))
                        .build()
        );
        this.recyclerView.setAdapter(adapter);
    }

    public void hide() {
        // Since show() shares options with the adapter, this also empties the adapter's
        // items.
        options.clear();
        popupView.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return popupView.getVisibility() == View.VISIBLE;
    }

    public void show(View anchorView, ArrayList<String> settings, int selectedIndex, Callback2<Integer> callback) {
        this.anchorView = anchorView;
        options.clear();
        // options holds a copy of the caller's list and is shared with the adapter.
        options.addAll(settings);
        adapter.setItems(options);
        adapter.setCallback(callback);
        adapter.setSelectedIndex(selectedIndex);
        adapter.notifyDataSetChanged();
        int[] location = new int[2];
        this.anchorView.getLocationOnScreen(location);
        float deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Assumes 70dp per option. For example, three options at density 3 give 3 × 210 = 630
        // pixels.
        float maxWidthSize = this.options.size() * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70F, context.getResources().getDisplayMetrics());
        float x = location[0];
        // Vertical lift above the anchor: 35dp in portrait and none in landscape.
        float y = 0f;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            y = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35F, context.getResources().getDisplayMetrics());
        } else {
            //Landscape
            int rotation = ((MainActivity) context).getWindowManager().getDefaultDisplay().getRotation();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((MainActivity) context).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            float realWidth = displayMetrics.widthPixels;
            // x shifts only when the real display is wider than the reported width. Rotation 90
            // moves x left by the difference and right by the anchor width; other rotations move
            // it left by the anchor width.
            if (realWidth > deviceWidth) {
                if (rotation == Surface.ROTATION_90) {
                    x = location[0] - (realWidth - deviceWidth) + anchorView.getWidth();
                } else {
                    x = location[0] - anchorView.getWidth();
                }
            }
        }
        // Keeps the popup on screen by pinning its right edge to the screen width, then moves the
        // arrow so it still points at the anchor. For example, width 1080, max width 630 and
        // anchor at 600 give x 450 and an arrow at 150 plus a third of the anchor width.
        if (x + maxWidthSize > deviceWidth) {
            x = deviceWidth - maxWidthSize;
            arrowView.setX(location[0] - x + anchorView.getWidth() / 3F);
        } else {
            arrowView.setX(anchorView.getWidth() / 3F);
        }
        popupView.setX(x);
        // The popup top sits y plus half the anchor height above the anchor's screen top. The half
        // is integer division.
        popupView.setY(location[1] - y - this.anchorView.getHeight() / 2);
        popupView.setVisibility(View.VISIBLE);
    }

    public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {
        List<String> items;
        Callback2<Integer> callback;
        /**
         * -1 highlights no row.
         */
        int selectedIndex = -1;

        public OptionAdapter() {
        }

        private void notifyOptionClicked(int option, View v) {
            if (callback != null) {
                callback.accept(option);
            }
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            String item = items.get(position);
            holder.label.setText(item);
            if (selectedIndex == position) {
                holder.label.setSelected(true);
            } else {
                holder.label.setSelected(false);
            }
            // The position is captured at bind time. show() notifies after every list change, so a
            // rebind refreshes it.
            holder.label.setOnClickListener(v -> notifyOptionClicked(position, v));
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_image_chart_option_popup, parent, false);
            return new OptionViewHolder(view);
        }

        public class OptionViewHolder extends RecyclerView.ViewHolder {

            TextView label;

            public OptionViewHolder(View itemView) {
                super(itemView);

                label = itemView.findViewById(R.id.text_view_item);
            }
        }

        public void setItems(List<String> items) {
            // Keeps the given reference rather than a copy.
            this.items = items;
        }

        public void setCallback(Callback2<Integer> callback) {
            this.callback = callback;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        @Override
        public int getItemCount() {
            // Zero rows until the first show() sets items.
            return items == null ? 0 : items.size();
        }
    }
}
