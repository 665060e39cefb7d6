/*
 * Shows a grid of codes inside a Balloon tooltip under an anchor view, with two or three tab
 * labels that switch which list the grid shows. The constructor inflates the layout once and gives
 * the adapter the visibleItems list itself, so each tab handler refills that shared list in place
 * and then notifies the adapter. show() records the selected code and anchor, and it builds the
 * balloon on its first call only; the tab handlers and dismiss() use that balloon, so show() has
 * to run first. Tapping a grid cell passes that cell's text to the listener given at construction.
 */
package com.valletro.mwinner.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.skydoves.balloon.Balloon;

import com.google.common.collect.Lists;

import java.util.List;

public class ChartIndexPopup {

    /**
     * Guava copies, so later changes to the caller's lists do not reach the tabs.
     */
    private final List<String> indexItems;
    private final List<String> futureItems;
    /**
     * Backing list of the adapter. It is cleared and refilled but never replaced, so the adapter
     * always sees the current tab's items.
     */
    private final List<String> visibleItems;
    private final boolean isLargeScreen;

    private final IndexAdapter adapter;
    private final IndexPopupViews views;

    /**
     * Code to highlight. While it is null, refreshSelection leaves the adapter's highlight as it
     * was.
     */
    private String selectedCode;
    private Balloon balloon;
    private View anchorView;

    /**
     * Null while the others tab is hidden; only setOthersItems sets it.
     */
    private List<String> othersItems;

    public ChartIndexPopup(Context context, List<String> indexItems, List<String> futureItems,
                           Callback2<String> listener) {
        this.indexItems = Lists.newArrayList(indexItems);
        this.futureItems = Lists.newArrayList(futureItems);
        // The grid starts on futureItems, and the index label is disabled below as the active tab.
        this.visibleItems = Lists.newArrayList(this.futureItems);
        // Landscape gets three grid columns and portrait gets two.
        this.isLargeScreen = AppUtils.isLandscape(context);

        views = new IndexPopupViews(LayoutInflater.from(context).inflate(R.layout.dialog_image_chart_index, null));
        adapter = new IndexAdapter(visibleItems, listener);

        views.recyclerView.setLayoutManager(new GridLayoutManager(context, isLargeScreen ? 3 : 2));
        views.recyclerView.setAdapter(adapter);
        // A disabled label marks the active tab. Each handler disables its own label and enables
        // the others.
        views.indexText.setEnabled(false);
        views.indexText.setOnClickListener(this::onIndexClick);
        views.futureText.setOnClickListener(this::onFutureClick);
        views.othersText.setOnClickListener(this::onOthersClick);
    }

    private int balloonColor() {
        // Uses one color for marketType 2 and another for every other value. show() uses it for
        // both the balloon body and the arrow.
        return Color.parseColor(AppUtils.marketType == 2 ? "#dedede" : "#37464f");
    }

    private void onIndexClick(View v) {
        views.indexText.setEnabled(false);
        views.futureText.setEnabled(true);
        views.othersText.setEnabled(true);
        visibleItems.clear();
        visibleItems.addAll(futureItems);
        refreshSelection(false);
        adapter.notifyDataSetChanged();
        // Dismissing and showing again puts the balloon back under the same anchor with the new
        // list. The balloon is null until show() has run.
        balloon.dismiss();
        balloon.showAlignBottom(anchorView);
    }

    private void onFutureClick(View v) {
        views.indexText.setEnabled(true);
        views.futureText.setEnabled(false);
        views.othersText.setEnabled(true);
        visibleItems.clear();
        visibleItems.addAll(indexItems);
        refreshSelection(false);
        adapter.notifyDataSetChanged();
        balloon.dismiss();
        balloon.showAlignBottom(anchorView);
    }

    private void onOthersClick(View view) {
        // The tap is ignored when setOthersItems last received a null or empty list.
        if (othersItems == null) {
            return;
        }
        views.indexText.setEnabled(true);
        views.futureText.setEnabled(true);
        views.othersText.setEnabled(false);
        visibleItems.clear();
        visibleItems.addAll(othersItems);
        refreshSelection(false);
        adapter.notifyDataSetChanged();
        balloon.dismiss();
        balloon.showAlignBottom(anchorView);
    }

    /**
     * Maps the selected code to its index in the current tab, or to -1 when the tab lacks it. For
     * example, visibleItems [A, B, C] with "B" selected highlights position 1. The tab handlers
     * pass false because they notify after refilling the list themselves.
     */
    private void refreshSelection(boolean notifyDataSetChanged) {
        if (selectedCode == null) {
            return;
        }
        if (visibleItems.contains(selectedCode)) {
            adapter.setSelectedPosition(visibleItems.indexOf(selectedCode));
        } else {
            adapter.setSelectedPosition(-1);
        }
        if (notifyDataSetChanged) {
            adapter.notifyDataSetChanged();
        }
    }

    public void dismiss() {
        balloon.dismiss();
    }

    public void show(String selectedCode, Fragment fragment, View anchorView) {
        this.selectedCode = selectedCode;
        this.anchorView = anchorView;

        // Runs before the balloon exists, so the highlight is already set when the balloon first
        // appears.
        refreshSelection(true);

        // The balloon is built once and reused, so its arrow position and colors come from the
        // first anchor and marketType.
        if (balloon == null) {
            int[] position = new int[2];
            anchorView.getLocationOnScreen(position);
            // The arrow sits at the anchor's horizontal center as a fraction of screen width. An
            // anchor at x 300 with width 100 on a 1080-pixel screen gives 350 / 1080, about 0.32.
            float px = anchorView.getWidth() / 2f + position[0];
            float arrowPosition = px / anchorView.getContext().getResources().getDisplayMetrics().widthPixels;

            Balloon.Builder builder = new Balloon.Builder(anchorView.getContext())
                    .setArrowSize(12)
                    .setWidthRatio(1.0f)
                    .setLayout(views.root)
                    .setBackgroundColor(balloonColor())
                    .setArrowColor(balloonColor())
                    .setArrowPosition(arrowPosition)
                    .setCornerRadius(3.0f)
                    .setLifecycleOwner(fragment);
            balloon = builder.build();
        }

        balloon.showAlignBottom(anchorView);
    }

    public void setOthersItems(List<String> items) {
        // A non-empty list shows the third tab and widens the tab row from 230dp to 260dp to fit
        // it. Null or empty hides the tab and restores 230dp.
        if (items != null && !items.isEmpty()) {
            this.othersItems = Lists.newArrayList(items);
            views.othersText.setVisibility(View.VISIBLE);
            views.switchLayout.getLayoutParams().width = views.root.getResources().getDimensionPixelSize(R.dimen.common_260dp);
        } else {
            othersItems = null;
            views.othersText.setVisibility(View.GONE);
            views.switchLayout.getLayoutParams().width = views.root.getResources().getDimensionPixelSize(R.dimen.common_230dp);
        }
    }

    private static class IndexViewHolder extends RecyclerView.ViewHolder {

        TextView label;

        public IndexViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.text_view_item);
        }
    }

    private static class IndexAdapter extends RecyclerView.Adapter<IndexViewHolder> {
        /**
         * NO_POSITION (-1) highlights no cell.
         */
        int selectedPosition = RecyclerView.NO_POSITION;
        /**
         * The same list object as ChartIndexPopup.visibleItems.
         */
        List<String> items;
        Callback2<String> listener;

        IndexAdapter(List<String> items, Callback2<String> listener) {
            this.items = items;
            this.listener = listener;
        }

        private void notifyItemSelected(String val, View v) {
            if (listener != null) {
                listener.accept(val);
            }
        }

        @Override
        public void onBindViewHolder(IndexViewHolder holder, int position) {
            String item = items.get(position);
            holder.label.setText(item);
            // The lambda captures the item text at bind time. Each rebind after a notify installs
            // a fresh one.
            holder.itemView.setOnClickListener(v -> notifyItemSelected(item, v));

            // Only the cell at selectedPosition gets the selected state; all other cells are
            // cleared, so recycled views don't keep a stale highlight.
            holder.label.setSelected(position == selectedPosition);
        }

        @Override
        public IndexViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new IndexViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_image_chart_bubble_popup, parent, false));
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    private static class IndexPopupViews {
        View switchLayout;
        RecyclerView recyclerView;
        TextView indexText, futureText, othersText;
        View root;

        IndexPopupViews(View rootView) {
            this.root = rootView;
            recyclerView = rootView.findViewById(R.id.recycler_view);
            indexText = rootView.findViewById(R.id.text_view_index);
            futureText = rootView.findViewById(R.id.text_view_future);
            othersText = rootView.findViewById(R.id.text_view_others);
            // Only the first two tabs get texts here; the others tab keeps its text from the
            // layout.
            indexText.setText(R.string.forex_against_usd);
            futureText.setText(R.string.forex_against_hkd);
            switchLayout = rootView.findViewById(R.id.layout_switch);
            // Starts at the two-tab width, and setOthersItems may widen it later.
            switchLayout.getLayoutParams().width = rootView.getResources().getDimensionPixelSize(R.dimen.common_230dp);
        }
    }
}
