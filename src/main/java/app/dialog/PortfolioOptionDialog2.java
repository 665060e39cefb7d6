/*
 * Shows a bottom sheet where the user picks, for one watchlist page, which data column to show,
 * how to sort, and whether to split real-time and delayed quotes. newInstance packs the page id,
 * flags and string payloads into the arguments; onCreateView reads them, loads the saved data
 * field and sort order, builds the data type list, then builds the sort list from the selected
 * data type, and binds each list to its own OptionAdapter. Picking a data type rebuilds the sort
 * list in place, because the sort entries after the fixed ones depend on it. Done turns the two
 * selected rows into their integer codes and passes them to the OptionListener.
 */
package app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.Callback2;
import com.valletro.mwinner.util.Pair2;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.WatchlistPrefs;
import com.valletro.mwinner.util.WatchlistSettings;
import com.kyleduo.switchbutton.SwitchButton;

import divider.DividerDecorations;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Map;

public class PortfolioOptionDialog2 extends BaseBottomSheetDialog {

    public static final String TAG = "z0";

    private boolean zoomMode = false;
    private boolean paidUser = false;
    private int pageId;
    /**
     * Position in dataTypeOptions, not the integer code stored in its Pair2; buildSortOptions
     * reads the code through this position.
     */
    private int dataTypeIndex;
    /**
     * Only the starting selection; after the view is built, the sort adapter holds the live
     * selection.
     */
    private int sortTypeIndex;
    private SwitchButton separateQuoteSwitch;
    private OptionAdapter dataTypeAdapter;
    private OptionAdapter sortTypeAdapter;
    /**
     * Each entry is a display label paired with an integer code, and the codes are what get saved
     * and reported. The same list object is shared with dataTypeAdapter, so it must be changed in
     * place rather than replaced.
     */
    private ArrayList<Pair2<String, Integer>> dataTypeOptions;
    private ArrayList<Pair2<String, Integer>> sortTypeOptions;
    private WatchlistPrefs portfolioSettings;
    private WatchlistSettings pageConfig;
    private OptionListener listener;
    private Bundle payloads;

    /**
     * Rebuilds either list by refilling the existing object with clear and addAll, so the adapter
     * that already holds it sees the new rows after a notify. A new list is created only on the
     * first call.
     */
    private void refreshOptionLists(boolean isDataType, boolean isSortType) {
        if (isDataType) {
            if (dataTypeOptions == null) {
                dataTypeOptions = buildDataTypeOptions();
            } else {
                dataTypeOptions.clear();
                dataTypeOptions.addAll(buildDataTypeOptions());
            }
        }
        if (isSortType) {
            if (sortTypeOptions == null) {
                sortTypeOptions = buildSortOptions();
            } else {
                sortTypeOptions.clear();
                sortTypeOptions.addAll(buildSortOptions());
            }
        }
    }

    /**
     * Starts with volume/turnover (code 0) and P/E/yield (code 1), then adds entries by page. For
     * example, page 25 with a stored high/low type of "ALL3MHIGH" and zoom mode on gives codes [4,
     * 0, 6].
     */
    private ArrayList<Pair2<String, Integer>> buildDataTypeOptions() {
        ArrayList<Pair2<String, Integer>> options = Lists.newArrayList(
                Pair2.of(getString(R.string.mix_portfolio_data_type_vol_turn), 0),
                Pair2.of(getString(R.string.mix_portfolio_data_type_pe_yield), 1));

        // Some pages replace the P/E / yield option with a high/low option, some add nothing,
        // all others add the premium/NAV option
        switch (pageId) {
            case 25:
            case 146:
            case 147:
            case 148:
                // Drops the P/E/yield entry at index 1, so the high/low entry added below takes
                // its place.
                options.remove(1);
                String symbol = portfolioSettings.getHighLowType();
                String todayHigh = getString(R.string.mix_portfolio_data_type_today_high);
                String s1m = getString(R.string.mix_portfolio_data_type_1m_high);
                String s3m = getString(R.string.mix_portfolio_data_type_3m_high);
                String s6m = getString(R.string.mix_portfolio_data_type_6m_high);
                String s1y = getString(R.string.mix_portfolio_data_type_1y_high);
                String s3y = getString(R.string.mix_portfolio_data_type_3y_high);
                String record = getString(R.string.mix_portfolio_data_type_record_high);

                String todayLow = getString(R.string.mix_portfolio_data_type_today_low);
                String s1m_min = getString(R.string.mix_portfolio_data_type_1m_low);
                String s3m_min = getString(R.string.mix_portfolio_data_type_3m_low);
                String s6m_min = getString(R.string.mix_portfolio_data_type_6m_low);
                String s1y_min = getString(R.string.mix_portfolio_data_type_1y_low);
                String s3y_min = getString(R.string.mix_portfolio_data_type_3y_low);
                String record_min = getString(R.string.mix_portfolio_data_type_record_low);

                // Any stored type that matches none of the cases keeps code 8 with the
                // today-high/1-year-high label.
                int type = 8;
                String label = todayHigh + "/" + s1y;
                switch (symbol) {
                    case "ALL1MHIGH":
                        type = 5;
                        label = todayHigh + "/" + s1m;
                        break;
                    case "ALL3MHIGH":
                        type = 6;
                        label = todayHigh + "/" + s3m;
                        break;
                    case "ALL6MHIGH":
                        type = 7;
                        label = todayHigh + "/" + s6m;
                        break;
                    case "ALL3YHIGH":
                        type = 9;
                        label = todayHigh + "/" + s3y;
                        break;
                    case "ALLHISTHIGH":
                        type = 10;
                        label = todayHigh + "/" + record;
                        break;
                    case "ALL1MLOW":
                        type = 11;
                        label = todayLow + "/" + s1m_min;
                        break;
                    case "ALL3MLOW":
                        type = 12;
                        label = todayLow + "/" + s3m_min;
                        break;
                    case "ALL6MLOW":
                        type = 13;
                        label = todayLow + "/" + s6m_min;
                        break;
                    case "ALL1YLOW":
                        type = 14;
                        label = todayLow + "/" + s1y_min;
                        break;
                    case "ALL3YLOW":
                        type = 15;
                        label = todayLow + "/" + s3y_min;
                        break;
                    case "ALLHISTLOW":
                        type = 16;
                        label = todayLow + "/" + record_min;
                        break;
                    default:
                }
                options.add(Pair2.of(label, type));
                break;
            // These pages keep only the two starting entries.
            case 10:
            case 80:
            case 144:
                break;

            default:
                options.add(Pair2.of(getString(R.string.mix_portfolio_data_type_premium_nav), 3));
        }

        if (zoomMode) {
            // Inserting at index 0 shifts every other entry down by one, so saved selections must
            // be looked up by code, never by position.
            options.add(0, Pair2.of(getString(R.string.mix_portfolio_data_type_change), 4));
        }

        return options;
    }

    /**
     * Linear search for the entry whose code equals value. Its position is returned, and 0 is
     * returned when no entry matches, so an unknown saved code selects the first row.
     */
    private int indexOfValue(ArrayList<Pair2<String, Integer>> options, int value) {
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).getSecond() == value) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Label for the code-0 sort entry, which means a different default order on different pages.
     */
    private String getSortTitle() {
        String sortTitle;
        switch (pageId) {
            case 1:
            case 76:
            case 125:
                sortTitle = getString(R.string.mix_latest_search);
                break;
            case 127:
            case 142:
            case 143:
                sortTitle = getString(R.string.page_title_most_viewed);
                break;
            default:
                sortTitle = getString(R.string.mix_portfolio_sorting_type_custom);
        }
        return sortTitle;
    }

    /**
     * Seven fixed entries, then a tail chosen by the code of the selected data type. Requires
     * dataTypeOptions to be built and dataTypeIndex to be valid. For example, code 0 on a market
     * whose payload is not "true" adds volume (9) and turnover (10), giving nine entries; pages
     * 10, 25 and others then drop the first entry, leaving eight.
     */
    private ArrayList<Pair2<String, Integer>> buildSortOptions() {
        ArrayList<Pair2<String, Integer>> options = Lists.newArrayList(
                Pair2.of(getSortTitle(), 0),
                Pair2.of(getString(R.string.mix_portfolio_sorting_type_symbol_asc), 7),
                Pair2.of(getString(R.string.mix_portfolio_sorting_type_symbol_desc), 8),
                Pair2.of(getString(R.string.mix_portfolio_sorting_type_change_asc), 2),
                Pair2.of(getString(R.string.mix_portfolio_sorting_type_change_desc), 1),
                Pair2.of(getString(R.string.mix_portfolio_sorting_type_change_pct_asc), 4),
                Pair2.of(getString(R.string.mix_portfolio_sorting_type_change_pct_desc), 3));

        String todayHigh = getString(R.string.mix_portfolio_data_type_today_high);
        String s1m = getString(R.string.mix_portfolio_data_type_1m_high);
        String s3m = getString(R.string.mix_portfolio_data_type_3m_high);
        String s6m = getString(R.string.mix_portfolio_data_type_6m_high);
        String s1y = getString(R.string.mix_portfolio_data_type_1y_high);
        String s3y = getString(R.string.mix_portfolio_data_type_3y_high);
        String record = getString(R.string.mix_portfolio_data_type_record_high);

        String todayLow = getString(R.string.mix_portfolio_data_type_today_low);
        String s1m_min = getString(R.string.mix_portfolio_data_type_1m_low);
        String s3m_min = getString(R.string.mix_portfolio_data_type_3m_low);
        String s6m_min = getString(R.string.mix_portfolio_data_type_6m_low);
        String s1y_min = getString(R.string.mix_portfolio_data_type_1y_low);
        String s3y_min = getString(R.string.mix_portfolio_data_type_3y_low);
        String record_min = getString(R.string.mix_portfolio_data_type_record_low);

        // Switches on the selected data type's code, not its position. Code 4 (change, zoom mode
        // only) and any unlisted code fall to the default and add no tail.
        switch (dataTypeOptions.get(dataTypeIndex).getSecond()) {
            case 1:
                options.add(Pair2.of(getString(R.string.quote_pe), 5));
                options.add(Pair2.of(getString(R.string.quote_yield_ttm), 6));
                break;
            case 0:
                options.add(Pair2.of(getString(R.string.vol), 9));
                // Missing payloads or a missing "is_us_market" key count as "false", so turnover
                // is added; only a case-insensitive "true" omits it.
                if(payloads == null || !"true".equalsIgnoreCase(payloads.getString("is_us_market", "false"))){
                    options.add(Pair2.of(getString(R.string.turn), 10));
                }
                break;
            case 3:
                options.add(Pair2.of(getString(R.string.quote_premium), 11));
                options.add(Pair2.of(getString(R.string.teletext_quote_nav), 12));
                break;
            case 10:
                options.add(Pair2.of(todayHigh, 13));
                options.add(Pair2.of(record, 19));
                break;
            case 16:
                options.add(Pair2.of(todayLow, 20));
                options.add(Pair2.of(record_min, 26));
                break;
            case 8:
                options.add(Pair2.of(todayHigh, 13));
                options.add(Pair2.of(s1y, 17));
                break;
            case 5:
                options.add(Pair2.of(todayHigh, 13));
                options.add(Pair2.of(s1m, 14));
                break;
            case 6:
                options.add(Pair2.of(todayHigh, 13));
                options.add(Pair2.of(s3m, 15));
                break;
            case 7:
                options.add(Pair2.of(todayHigh, 13));
                options.add(Pair2.of(s6m, 16));
                break;
            case 9:
                options.add(Pair2.of(todayHigh, 13));
                options.add(Pair2.of(s3y, 18));
                break;
            case 14:
                options.add(Pair2.of(todayLow, 20));
                options.add(Pair2.of(s1y_min, 24));
                break;
            case 11:
                options.add(Pair2.of(todayLow, 20));
                options.add(Pair2.of(s1m_min, 21));
                break;
            case 12:
                options.add(Pair2.of(todayLow, 20));
                options.add(Pair2.of(s3m_min, 22));
                break;
            case 13:
                options.add(Pair2.of(todayLow, 20));
                options.add(Pair2.of(s6m_min, 23));
                break;
            case 15:
                options.add(Pair2.of(todayLow, 20));
                options.add(Pair2.of(s3y_min, 25));
                break;
            default:
        }

        // These pages drop the first (default order) entry
        switch (pageId) {
            case 10:
            case 25:
            case 80:
            case 144:
            case 146:
            case 147:
            case 148:
            case 150:
                // Removing index 0 shifts every sort entry down by one, which is why
                // onDataTypeSelected checks whether the first code is 0.
                options.remove(0);
                break;

            default:
        }
        return options;
    }

    /**
     * pos is the clicked row position in the data type list. Only the sort list is rebuilt here;
     * the data type list itself is unchanged.
     */
    private void onDataTypeSelected(Integer pos) {
        boolean dataTypeChanged = dataTypeIndex != pos;
        dataTypeIndex = pos;
        refreshOptionLists(false, true);
        // The seven fixed sort entries take indices 0 to 6, or 0 to 5 on pages that drop the first
        // entry. A selection past them points into the tail that was just rebuilt for the new
        // data type, so it falls back to the first entry.
        int lastFixedIndex = sortTypeOptions.get(0).getSecond() == 0 ? 6 : 5;
        // Selecting the same data type again leaves the sort selection alone even if it is in the
        // tail, since the tail is rebuilt identically.
        if (dataTypeChanged && OptionAdapter.getSelectedIndexOf(sortTypeAdapter) > lastFixedIndex) {
            OptionAdapter.setSelectedIndex(sortTypeAdapter, 0);
        }
        // Needed because sortTypeOptions was refilled in place; without it the sort list would
        // show stale rows.
        sortTypeAdapter.notifyDataSetChanged();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * With no listener the dialog closes without reporting anything. The switch is read even when
     * its row is hidden.
     */
    private void onDoneClick(View view) {
        if (listener != null) {
            final boolean separateQuote = separateQuoteSwitch.isChecked();
            final int dataType = dataTypeOptions.get(dataTypeAdapter.getSelectedIndex()).getSecond();
            // Adapter positions are mapped back to codes, so the listener receives codes such as
            // 13 or 17 rather than row numbers. -1 is sent when no sort adapter exists.
            final int sortType = sortTypeAdapter == null ? -1 : sortTypeOptions.get(sortTypeAdapter.getSelectedIndex()).getSecond();
            listener.onOptionSelected(separateQuote, dataType, sortType);
        }
        dismiss();
    }

    /**
     * Each payload entry is copied as a string into a nested "payloads" Bundle, read later through
     * getString. The listener is only assigned to a field and is not part of the arguments.
     */
    public static PortfolioOptionDialog2 newInstance(boolean isPaidUser, int pageId, boolean zoomMode,
                                                     final Map<String, String> payloads,
                                                     final OptionListener listener) {
        PortfolioOptionDialog2 dialog = new PortfolioOptionDialog2();
        Bundle bundle = new Bundle();
        bundle.putBoolean("zoomMode", zoomMode);
        bundle.putInt("pageId", pageId);
        bundle.putBoolean("isPaidUser", isPaidUser);
        if (payloads != null) {
            Bundle payloadBundle = new Bundle();
            for (String key : payloads.keySet()) {
                payloadBundle.putString(key, payloads.get(key));
            }
            bundle.putBundle("payloads", payloadBundle);
        }
        dialog.setArguments(bundle);
        dialog.setOptionListener(listener);
        return dialog;
    }

    /**
     * Only these six page ids offer the separate-quote switch to users who are not paid.
     */
    private boolean supportsSeparateQuote() {
        return pageId == 1 || pageId == 2
                || pageId == 76 || pageId == 77
                || pageId == 100 || pageId == 125;
    }

    @Override
    public float getHeightRatio() {
        return 0.95f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the defaults stay: pageId keeps 0 from the field, and payloads stays
        // null, which buildSortOptions treats as not a US market.
        if (getArguments() != null) {
            zoomMode = getArguments().getBoolean("zoomMode", false);
            pageId = getArguments().getInt("pageId", -1);
            paidUser = getArguments().getBoolean("isPaidUser", false);
            payloads = getArguments().getBundle("payloads");
        }
        pageConfig = WatchlistSettings.getInstance(requireContext());
        portfolioSettings = new WatchlistPrefs(requireContext());
        // Order matters: the data type list and dataTypeIndex must exist before the sort list is
        // built, since buildSortOptions indexes dataTypeOptions with dataTypeIndex.
        refreshOptionLists(true, false);
        // Example: page 25, stored high/low type "ALL3MHIGH", saved data field 6, no zoom mode
        // gives dataTypeIndex 1, so the sort tail becomes today high (13) and 3-month high (15).
        dataTypeIndex = indexOfValue(dataTypeOptions, pageConfig.getDataField(pageId));
        refreshOptionLists(false, true);
        sortTypeIndex = indexOfValue(sortTypeOptions, pageConfig.getSortOrder(pageId));
        if (sortTypeIndex == -1) {
            sortTypeIndex = 0;
        }

        View view = inflater.inflate(R.layout.dialog_portfolio_option, container, false);
        separateQuoteSwitch = view.findViewById(R.id.switch_separate_quote);
        // The row is hidden rather than removed, so separateQuoteSwitch stays non-null for
        // onDoneClick.
        if (paidUser || !supportsSeparateQuote()) {
            view.findViewById(R.id.layout_separate_quote).setVisibility(View.GONE);
        }

        TextView title = view.findViewById(R.id.text_view_title);
        title.setText(R.string.mix_portfolio_sorting_dialog_title);

        TextView typeTitle = view.findViewById(R.id.text_view_header_1);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_1);
        int marketType = AppUtils.marketType;
        // The same decoration object is added to both lists. The lighter divider is used when
        // marketType is 0 or 2, the darker one otherwise.
        DividerDecorations decoration = new DividerDecorations.DividerBuilder(getActivity())
                .showFirstDivider(true)
                .showLastDivider(false)
                .size(5)
                .marginStart(8).marginEnd(8)
                .orientation(1)
                .color(Color.parseColor(marketType != 0 && marketType != 2 ? "#707070" : "#d0d0d0"))
                .build();

        typeTitle.setText(R.string.mix_portfolio_data_type_title);
        // The adapter gets the dialog's own list object, so in-place rebuilds reach it once
        // notifyDataSetChanged runs.
        dataTypeAdapter = new OptionAdapter(dataTypeOptions, dataTypeIndex);
        // Only the data type list reports clicks to the dialog; clicks on sort rows just move the
        // sort adapter's selection.
        dataTypeAdapter.setOnSelectListener(this::onDataTypeSelected);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(dataTypeAdapter);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setNestedScrollingEnabled(true);

        TextView sortTitle = view.findViewById(R.id.text_view_header_2);
        recyclerView = view.findViewById(R.id.recycler_view_2);
        sortTitle.setText(R.string.mix_portfolio_sorting_type_title);
        // sortTypeIndex sets only the starting tick; later changes live in sortTypeAdapter and are
        // read from there on Done.
        sortTypeAdapter = new OptionAdapter(sortTypeOptions, sortTypeIndex);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(sortTypeAdapter);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setNestedScrollingEnabled(true);

        // The switch starts from the current portfolio's stored flag, whatever page is shown.
        separateQuoteSwitch.setChecked(PortfolioManager.getInstance().getPortfolio().shouldSeparateRTDelayQuote);

        view.findViewById(R.id.text_view_cancel).setOnClickListener(this::onCancelClick);
        view.findViewById(R.id.text_view_done).setOnClickListener(this::onDoneClick);

        return view;
    }

    public void setOptionListener(OptionListener optionListener) {
        this.listener = optionListener;
    }

    public interface OptionListener {

        void onOptionSelected(boolean separateQuote, int dataTypeIndex, int sortTypeIndex);
    }

    /**
     * Single-choice list: one position is marked as selected and every other row has its tick
     * hidden.
     */
    private static class OptionAdapter extends RecyclerView.Adapter<OptionViewHolder> {

        private final ArrayList<Pair2<String, Integer>> items;
        private int selectedIndex;
        private Callback2<Integer> listener;

        OptionAdapter(ArrayList<Pair2<String, Integer>> items, int selectedIndex) {
            this.items = items;
            this.selectedIndex = selectedIndex;
        }

        /**
         * Static accessors let the dialog read and reset the selection; setSelectedIndex does not
         * notify, so the caller must.
         */
        static int getSelectedIndexOf(OptionAdapter adapter) {
            return adapter.selectedIndex;
        }

        static void setSelectedIndex(OptionAdapter adapter, int selectedIndex) {
            adapter.selectedIndex = selectedIndex;
        }

        public void setOnSelectListener(Callback2<Integer> listener) {
            this.listener = listener;
        }

        /**
         * The selection comes from the holder's current adapter position, while the listener
         * receives the position captured at bind time. Notifying the whole set rebinds every row
         * so that only one tick remains.
         */
        private void onItemClick(OptionViewHolder holder, int index, View view) {
            selectedIndex = holder.getAdapterPosition();
            if (listener != null) {
                listener.accept(index);
            }
            notifyDataSetChanged();
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_dialog_portfolio_list, parent, false);
            return new OptionViewHolder(v);
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            // The tick and the selected state of the name both follow selectedIndex.
            holder.tickView.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
            holder.nameView.setSelected(position == selectedIndex);
            holder.nameView.setText(items.get(position).getFirst());
            // The click handler is replaced on each bind so that it captures this row's current
            // position.
            holder.itemView.setOnClickListener(v -> onItemClick(holder, position, v));
        }

        @Override
        public int getItemCount() {
            // A null list is shown as empty instead of failing.
            return items == null ? 0 : items.size();
        }
    }

    /**
     * The row layout also has free-RT, check and drag views, which are hidden here; only the name
     * and tick are used, and the row background is cleared to transparent.
     */
    private static class OptionViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        View freeRtView;
        View checkView;
        View dragView;
        View tickView;

        public OptionViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.text_view_name);
            tickView = itemView.findViewById(R.id.image_view_tick);
            freeRtView = itemView.findViewById(R.id.text_view_free_rt);
            checkView = itemView.findViewById(R.id.image_view_check);
            dragView = itemView.findViewById(R.id.image_view_drag);
            freeRtView.setVisibility(View.GONE);
            checkView.setVisibility(View.GONE);
            dragView.setVisibility(View.GONE);
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
