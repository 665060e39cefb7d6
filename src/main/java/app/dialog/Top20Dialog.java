/*
 * Offers two single-choice lists for a market's top-20 view, categories and data sorting, both
 * filled from WatchlistSettings. Each entry pairs a display title from getDisplayName with its
 * internal key. The stored category and type indexes tick the starting rows. Done passes the keys
 * of the two ticked rows to the Listener and dismisses, while cancel only dismisses. The market
 * comes from the arguments that newInstance stores, defaulting to HK when that key is absent.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import divider.DividerDecorations;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.Callback2;
import com.valletro.mwinner.util.Pair2;
import com.valletro.mwinner.util.WatchlistSettings;

import util.ListUtils;

import java.util.ArrayList;

public class Top20Dialog extends BaseBottomSheetDialog {

    public static final String TAG = "q1";

    /**
     * Read from the arguments in onCreateView; it selects both lists, the stored indexes and the
     * title.
     */
    private String market;
    private MarketAdapter categoryAdapter;
    private MarketAdapter sortAdapter;
    /**
     * Each pair is (display title, internal key). The adapters hold these same list objects.
     */
    private ArrayList<Pair2<String, String>> topCategories;
    private ArrayList<Pair2<String, String>> topSorts;
    private Listener listener;
    private int categoryIndex;
    private int sortIndex;

    /**
     * Clears and refills a list that already exists instead of replacing it, so an adapter holding
     * that list keeps seeing the current entries.
     */
    private void refreshLists(boolean refreshCategories, boolean refreshSorts) { // Reload the category and sorting lists from WatchlistSettings
        if (refreshCategories) {
            if (topCategories == null) {
                topCategories = loadCategories();
            } else {
                topCategories.clear();
                topCategories.addAll(loadCategories());
            }
        }
        if (refreshSorts) {
            if (topSorts == null) {
                topSorts = loadSortOptions();
            } else {
                topSorts.clear();
                topSorts.addAll(loadSortOptions());
            }
        }
    }

    /**
     * Keeps the order of getCategoryList, so a row's position is its position in that list.
     */
    private ArrayList<Pair2<String, String>> loadCategories() {
        ArrayList<Pair2<String, String>> listCategories = ListUtils.newArrayList();
        ArrayList<String> list = WatchlistSettings.getInstance(requireActivity()).getCategoryList(market);
        for (String category : list) {
            listCategories.add(Pair2.of(resolveTitle(category), category));
        }
        return listCategories;
    }

    /**
     * Works like loadCategories but reads getTypeList, for the sorting list.
     */
    private ArrayList<Pair2<String, String>> loadSortOptions() {
        ArrayList<Pair2<String, String>> listSorts = ListUtils.newArrayList();
        ArrayList<String> list = WatchlistSettings.getInstance(requireActivity()).getTypeList(market);
        for (String category : list) {
            listSorts.add(Pair2.of(resolveTitle(category), category));
        }
        return listSorts;
    }


    // Map the internal key of a category or sorting to its display string on UI
    public static String getDisplayName(Context context, String cat) {
        // Unknown keys give an empty string, so their rows show no title. ETF is the one fixed
        // text not taken from resources.
        switch (cat) {
            case "ALL":
                return context.getString(R.string.popup_window_stocks);
            case "CBBC":
                return context.getString(R.string.popup_window_cbbcs);
            case "WARRANTS":
                return context.getString(R.string.popup_window_warrants);
            case "ETF":
                return "ETFs";
            case "TOPGAIN":
                return context.getString(R.string.popup_top20_net_gain);
            case "TOPLOSS":
                return context.getString(R.string.popup_top20_net_loss);
            case "TOPVOL":
                return context.getString(R.string.quote_volume);
            case "TOPTURNOVER":
                return context.getString(R.string.quote_turnover);
            case "TOPGAINPCT":
                return context.getString(R.string.popup_top20_pct_gainer);
            case "TOPLOSSPCT":
                return context.getString(R.string.popup_top20_pct_loser);
            case "SHHK":
                return context.getString(R.string.popup_top20_shhk_sh);
            case "SZHK":
                return context.getString(R.string.popup_top20_szhk_sz);
            case "ALL.SH":
                return context.getString(R.string.popup_top20_sh);
            case "ALL.SZ":
                return context.getString(R.string.popup_top20_sz);
            case "NASDAQ":
                return context.getString(R.string.popup_top20_nasdaq);
            case "GEM":
                return context.getString(R.string.popup_window_gem);
            case "NYSE":
                return context.getString(R.string.popup_top20_nyse);
            case "SHHK.HK":
                return context.getString(R.string.popup_top20_shhk_hk);
            case "SZHK.HK":
                return context.getString(R.string.popup_top20_szhk_hk);
            default:
                return "";
        }
    }

    private String resolveTitle(String cat) {
        // requireActivity throws when the fragment is not attached, so this runs only while the
        // dialog is shown.
        return getDisplayName(requireActivity(), cat);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * With no listener, only dismiss() runs, the same as cancel.
     */
    private void onDoneClick(View view) {
        if (listener != null) {
            // Sends the second element of each ticked pair, the internal key, not the display
            // title.
            listener.onSelect(topCategories.get(categoryAdapter.getSelected()).getSecond(), topSorts.get(sortAdapter.getSelected()).getSecond());
        }
        dismiss();
    }

    /**
     * The market goes into the arguments Bundle, while the listener is set only as a field on this
     * instance.
     */
    public static Top20Dialog newInstance(String market, Listener listener) {
        Top20Dialog dialog = new Top20Dialog();
        Bundle args = new Bundle();
        args.putString("market", market);
        dialog.setArguments(args);
        dialog.setListener(listener);
        return dialog;
    }

    @Override
    public float getHeightRatio() {
        return 0.95f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_portfolio_option, container, false);

        if (getArguments() != null) {
            // Falls back to HK when the key is missing; with no arguments at all, market stays
            // unset.
            market = getArguments().getString("market", "HK");
        }

        // The lists are loaded first because each adapter is built around the list object itself.
        refreshLists(true, true);
        // The stored indexes become the rows ticked when the dialog opens.
        categoryIndex = WatchlistSettings.getInstance(requireActivity()).getCategoryIndex(market);
        sortIndex = WatchlistSettings.getInstance(requireActivity()).getTypeIndex(market);

        v.findViewById(R.id.layout_separate_quote).setVisibility(View.GONE);

        TextView popupTitle = (TextView) v.findViewById(R.id.text_view_title);
        // CN and US get their own titles; HK and any other market use the HK title.
        switch (market) {
            case "HK":
                popupTitle.setText(R.string.popup_top20_option_title_hk);
                break;

            case "CN":
                popupTitle.setText(R.string.popup_top20_option_title_cn);
                break;

            case "US":
                popupTitle.setText(R.string.popup_top20_option_title_us);
                break;

            default:
                popupTitle.setText(R.string.popup_top20_option_title_hk);
        }

        TextView headerCategory = (TextView) v.findViewById(R.id.text_view_header_1);
        RecyclerView recyclerCategory = (RecyclerView) v.findViewById(R.id.recycler_view_1);
        // One divider decoration is built here and added to both lists.
        DividerDecorations dividerCategory = new DividerDecorations.DividerBuilder(getActivity())
            .showDivider(true)
            .showLastDivider(false)
            .marginStart(5)
            .marginEnd(8)
            .size(1)
            .color(Color.parseColor(AppUtils.marketType == 0 || AppUtils.marketType == 2 ? "#d0d0d0" : "#707070"))
            .build();
        headerCategory.setText(R.string.popup_top20_header_category);
        categoryAdapter = new MarketAdapter(topCategories, categoryIndex);
        recyclerCategory.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerCategory.setAdapter(categoryAdapter);
        recyclerCategory.addItemDecoration(dividerCategory);
        recyclerCategory.setNestedScrollingEnabled(true);

        TextView headerSorting = (TextView) v.findViewById(R.id.text_view_header_2);
        RecyclerView recyclerSorting = (RecyclerView) v.findViewById(R.id.recycler_view_2);
        headerSorting.setText(R.string.popup_top20_header_data_sorting);
        sortAdapter = new MarketAdapter(topSorts, sortIndex);
        recyclerSorting.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerSorting.setAdapter(sortAdapter);
        recyclerSorting.addItemDecoration(dividerCategory);
        recyclerSorting.setNestedScrollingEnabled(true);

        v.findViewById(R.id.text_view_cancel).setOnClickListener(view -> onCancelClick(view));
        v.findViewById(R.id.text_view_done).setOnClickListener(view -> onDoneClick(view));

        return v;
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onSelect(String category, String sort);
    }

    /**
     * selected is the ticked row. It starts from the stored index, changes on tap, and onDoneClick
     * reads it.
     */
    private static class MarketAdapter extends RecyclerView.Adapter<ItemHolder> {
        private final ArrayList<Pair2<String, String>> items;
        private int selected;
        private Callback2<Integer> listener;

        MarketAdapter(ArrayList<Pair2<String, String>> categories, int index) {
            items = categories;
            selected = index;
        }

        public int getSelected() {
            return selected;
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            // The tick and the name's selected state both follow selected, and the click handler
            // captures the position from this bind.
            holder.tickView.setVisibility(position == selected ? View.VISIBLE : View.GONE);
            holder.nameView.setSelected(position == selected);
            holder.nameView.setText(items.get(position).getFirst());

            holder.itemView.setOnClickListener(v -> onItemClick(holder, position, v));
        }

        /**
         * Selection comes from the holder's current position, then notifyDataSetChanged rebinds the
         * rows so the tick moves to the tapped one. listener is only called when set.
         */
        private void onItemClick(ItemHolder holder, int position, View v) {
            selected = holder.getAdapterPosition();
            if (listener != null) {
                listener.accept(position);
            }
            notifyDataSetChanged();
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_dialog_portfolio_list, parent, false));
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }
    }

    /**
     * Uses the same row layout as the portfolio list. The freeRt, check and drag views are hidden
     * once here and the background is made transparent, so binding only toggles the tick.
     */
    private static class ItemHolder extends RecyclerView.ViewHolder  {
        TextView nameView;
        View tickView;
        View freeRtView;
        View checkView;
        View dragView;

        public ItemHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.text_view_name);
            tickView = v.findViewById(R.id.image_view_tick);
            freeRtView = v.findViewById(R.id.text_view_free_rt);
            checkView = v.findViewById(R.id.image_view_check);
            dragView = v.findViewById(R.id.image_view_drag);

            freeRtView.setVisibility(View.GONE);
            checkView.setVisibility(View.GONE);
            dragView.setVisibility(View.GONE);

            v.setBackgroundColor(Color.TRANSPARENT);
        }

    }
}
