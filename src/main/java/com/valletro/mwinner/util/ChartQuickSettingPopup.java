/*
 * Shows a small balloon popup under a host view, holding a one-column list of icon items with one
 * of them highlighted as selected. The constructor builds the popup view, its RecyclerView and its
 * adapter once, and every show reuses them. The Balloon itself is built on the first
 * showQuickSettings call and kept after that. A tap on an item reports its index through the
 * caller's callback and moves the highlight, and the popup stays open until dismiss or hide is
 * called.
 */
package com.valletro.mwinner.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;

import divider.DividerDecorations.DividerBuilder;

public class ChartQuickSettingPopup {

    /**
     * Null until the first showQuickSettings call, so dismiss does nothing before then.
     */
    private Balloon balloon;
    private View popupView;
    private RecyclerView recyclerView;
    private QuickSettingAdapter adapter;

    public ChartQuickSettingPopup(Context context) {
        // Inflated with no parent so the Balloon can take it as its content layout later.
        popupView = LayoutInflater.from(context).inflate(R.layout.popup_image_chart_quick_setting, null);
        recyclerView = popupView.findViewById(R.id.recycler_view);
        // The divider colour follows AppUtils.marketType when this object is built: value 2 picks
        // the light grey and any other value the dark slate, and later changes of marketType do
        // not reach this instance.
        recyclerView.addItemDecoration(new DividerBuilder(context)
                .color(Color.parseColor(AppUtils.marketType == 2 ? "#e8e8e8" : "#546e79"))
                .build());
        // Two columns here, but showQuickSettings switches to one column before each show.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        // Starts in label mode with no labels, so getItemCount returns 0 and the list stays empty
        // until setIcons is called.
        adapter = new QuickSettingAdapter(0, null, null, -1);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Uses the same marketType rule as the divider colour, and serves both the balloon body and
     * the arrow so they match.
     */
    private int getBalloonColor() {
        return Color.parseColor(AppUtils.marketType == 2 ? "#dedede" : "#37464f");
    }

    public void dismiss() {
        if (balloon != null) {
            balloon.dismiss();
        }
    }

    /**
     * labels holds drawable resource ids passed to setIcons, so the list shows in icon mode, and a
     * selectedIndex of -1 highlights no row. hostView's context and lifecycleOwnerFragment only
     * count on the first call, because the Balloon built then is reused.
     */
    public void showQuickSettings(Fragment lifecycleOwnerFragment, View hostView, int[] labels, int selectedIndex, Callback2<Integer> selectionCallback)
    {
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(1);
        adapter.setSelectionListener(selectionCallback);
        // setIcons calls notifyDataSetChanged, so every row rebinds with the new icons and
        // highlight.
        adapter.setIcons(labels, selectedIndex);

        if (balloon == null) {
            balloon = new Balloon.Builder(hostView.getContext())
                    .setLayout(popupView)
                    .setArrowSize(12)
                    .setArrowOrientation(ArrowOrientation.TOP)
                    .setArrowPosition(0.8f)
                    .setCornerRadius(6f)
                    .setBackgroundColor(getBalloonColor())
                    .setArrowColor(getBalloonColor())
                    .setLifecycleOwner(lifecycleOwnerFragment)
                    .build();
        }
        // Anchors the balloon below hostView, and the TOP arrow placed at 0.8 of the width points
        // up at it.
        balloon.showAlignBottom(hostView);
    }

    private static class QuickSettingAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private String[] labels;
        private int[] icons;
        private int selectedIndex;
        private Callback2<Integer> selectionListener;
        /**
         * 0 shows labels and 1 shows icons; any other value makes getItemCount return 0.
         */
        private int mode;

        QuickSettingAdapter(int mode, String[] content, int[] icons, int selected) {
            this.mode = mode;
            labels = content;
            this.icons = icons;
            selectedIndex = selected;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            switch (mode) {
                case 0:
                    holder.iconView.setVisibility(View.GONE);
                    holder.labelView.setVisibility(View.VISIBLE);
                    holder.labelView.setText(labels[position]);
                    holder.labelView.setSelected(selectedIndex == position);
                    break;
                case 1:
                    holder.labelView.setVisibility(View.GONE);
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageResource(icons[position]);
                    holder.iconView.setSelected(selectedIndex == position);
                    break;
            }
            // The lambda captures the position from this bind, which stays correct because every
            // selection rebinds all rows.
            holder.itemView.setOnClickListener(view -> onItemSelected(position, view));
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_image_chart_quick_setting, viewGroup, false));
        }

        /**
         * The listener sees the new index before selectedIndex changes. notifyDataSetChanged then
         * rebinds every row so only the tapped one is selected: tapping row 2 after row 0 clears
         * row 0's selected state.
         */
        private void onItemSelected(int position, View view) {
            if (selectionListener != null) {
                selectionListener.accept(position);
            }
            selectedIndex = position;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            switch (mode) {
                case 0:
                    return labels == null ? 0 : labels.length;
                case 1:
                    return icons == null ? 0 : icons.length;
                default:
                    return 0;
            }
        }

        public void setSelectionListener(Callback2<Integer> selectionListener) {
            this.selectionListener = selectionListener;
        }

        /**
         * Switches to icon mode. Mode 1 counts items from icons, so a null array gives an empty
         * list.
         */
        public void setIcons(int[] icons, int selected) {
            this.icons = icons;
            selectedIndex = selected;
            mode = 1;
            notifyDataSetChanged();
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView labelView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.image_view);
            labelView = itemView.findViewById(R.id.text_view);
        }
    }

    /**
     * Same as dismiss.
     */
    public void hide() {
        dismiss();
    }
}
