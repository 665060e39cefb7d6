/*
 * Shows streaming quotes for Hong Kong futures: one chosen future at a time, with one quote row
 * for each of its contracts and a header for the future's own last quote. onDataRefresh reads the
 * master tables once to build the list of futures, their contracts sorted by contract month and
 * the symbols that have technical charts, then replaces both controllers and calls showFuture.
 * showFuture rebuilds the rows and queues quote and chart queries. The quote controller's
 * refreshFutures callback fills the rows and the header, and the chart controller's doRefresh
 * redraws each row's chart. The picker popup and onItemClick switch between futures, and the
 * chosen symbol is saved in the setting so it can be selected again later.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.FutureIndex;
import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MWinnerApplication;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.RealTimeFutureQuoteView;
import com.valletro.struc.Market;

import app.model2.DataField;

import app.chart.StockData;
import app.params.Criteria;
import app.request.ChartRequest;
import app.dialog.input.FuturesDescriptionDialog;
import app.channel.cache.ChannelCache;
import container.ServiceContainer;
import controller.ChartController;
import controller.FuturesController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The <code>RealTimeFuturesFragment</code> is the class to represent real time futures page.
 */
@Deprecated
public class RealTimeFuturesFragment extends BaseDataFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Holds one RealTimeFutureQuoteView for each contract of the shown future; both controller
     * callbacks cast every child to that type.
     */
    private LinearLayout futureListLayout;
    /**
     * Quote controller; it is replaced on each onDataRefresh and shut down in onDestroyView.
     */
    private FuturesController quoteSubscription;
    /**
     * Chart controller shared by every row view as its quote provider; it is replaced on each
     * refresh.
     */
    private ChartController liveUpdate;
    private FuturesDescriptionDialog infoDialog;

    /**
     * Display names of the futures, kept in the same order as futureItems, so one index selects
     * both.
     */
    private List<String> futureNames;
    private List<DataField> futureItems;
    /**
     * Contracts of each future keyed by symbol string, each list sorted by ascending contract
     * month.
     */
    private Map<String, List<FutureIndex>> contractsBySymbol;
    /**
     * Symbols from the chart info table; onClick opens a chart only for ids found here.
     */
    private List<String> chartSymbols;
    /**
     * Contract codes of the shown future, one per row, rebuilt by showFuture and passed to the
     * quote query.
     */
    private List<String> codes;
    private Setting setting;
    private TextView futureNameView;
    private TextView futureLastView;
    private TextView futureChangeView;
    private ImageView arrowView;
    /**
     * Set to 1 by the picker event so onItemClick switches future; onItemClick also handles 2.
     */
    private int pendingAction;
    /**
     * Index into futureNames and futureItems of the shown future; the header falls back to that
     * name.
     */
    private int selectedIndex;
    private boolean dataFlash;

    /**
     * To show a typical future.
     *
     * @param which refer to one of the futures.
     */
    private void showFuture(int which) {
        // Returns before the list is loaded or on an index past the end, so a refresh can call
        // this safely first.
        if (futureNames == null || which >= futureNames.size()) {
            return;
        }

        ((MainActivity) getActivity()).updateHeaderTitle(futureNames.get(which));

        // The id read with 30000 is also the key into contractsBySymbol and the value saved as the
        // selected symbol.
        String id = futureItems.get(which).getInt(30000) + "";
        String code = futureItems.get(which).getInt(30001) + "";
        int decimalPlace = futureItems.get(which).getInt(30002);
        // A value of -1 falls back to 2 decimal places.
        if (decimalPlace == -1) {
            decimalPlace = 2;
        }
        boolean hasChart = futureItems.get(which).getInt(30003) == 1;

        // Saves the symbol right away so a later refresh selects this future again.
        setting.putExtra("rt_future_index_symbol", id);
        PreferenceStore.saveFutureIndexSymbols(getActivity(), setting);

        List<FutureIndex> indexs = contractsBySymbol.get(id);
        final List<String> ids = new ArrayList<>();
        // Clears old codes and rows first so that rows, codes and the quote models stay aligned by
        // index.
        codes.clear();
        futureListLayout.removeAllViews();
        for (FutureIndex fi : indexs) {
            RealTimeFutureQuoteView futureView = new RealTimeFutureQuoteView(getActivity());
            // The chart id gets an ".HK" suffix, and the same string is queued for chart data
            // below so rows and queries match.
            futureView.setQuoteProvider(liveUpdate, fi.getStringExtra("chart_id") + ".HK", fi.getBooleanExtra("has_ahft", false));
            futureView.setTechChartId(fi.getStringExtra("tech_chart_id"));
            futureView.setTimelineLabels(fi.getStringArrayExtra("timeline_labels"));
            futureView.setHasChart(hasChart);
            futureView.setFixDP(decimalPlace);
            futureView.setShowFutureExpand(((MainActivity) getActivity()).getCurrentUser().getIntExtra("future_level", 0) > 1);
            futureListLayout.addView(futureView);
            futureView.setChildOnClickListener(this);
            // Chart ids are queued only when the future has charts; quote codes are always
            // collected.
            if (hasChart) {
                ids.add(fi.getStringExtra("chart_id") + ".HK");
            }

            codes.add(fi.getStringExtra("code"));
        }
        // Relies on quoteSubscription and liveUpdate already existing; onDataRefresh creates both
        // before its call to this method.
        quoteSubscription.queryFutures(codes, code);
        liveUpdate.queueQuery(ids);
        ((MainActivity) getActivity()).dismissPopup();

        updateTitle();
    }

    /**
     * To show future picker.
     *
     * @param anchor is the view as anchor.
     */
    private void showFuturePicker(View anchor) {
        if (futureNames == null) {
            // to wait for the future list to be loaded and organized
            return;
        }

        ((MainActivity) getActivity()).showSimpleListPopup(anchor, "", futureNames, this, selectedIndex);
    }

    /**
     * To update the title.
     */
    private void updateTitle() {
        // Reports a page event whose name is the language-dependent base URL plus a fixed suffix.
        MainActivity main = (MainActivity) getActivity();
        String baseUrl = main.getBaseUrl(false, main.getSetting().getIntExtra("language", 0));
        main.reportEvent(baseUrl + "_rt_streaming_futures");
    }

    /**
     * No request is built here; data arrives through the two controllers set up in onDataRefresh.
     */
    @Override
    protected Request createRequest(int index) {
        return null;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_real_time_futures, container, false);

        futureListLayout = root.findViewById(R.id.layout_rt_future);
        futureNameView = root.findViewById(R.id.text_view_future_name);
        futureLastView = root.findViewById(R.id.text_view_future_last);
        futureChangeView = root.findViewById(R.id.text_view_future_chg);
        arrowView = root.findViewById(R.id.image_view_arrow);

        return root;
    }

    @Override
    protected void onViewCreated(View view) {
        // Created here because showFuture clears and refills this list and needs it to exist.
        codes = new ArrayList<>();
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // onDataRefresh and showFuture read setting, which is only assigned here.
        setting = ((MainActivity) getActivity()).getSetting();
        dataFlash = setting.getIntExtra("data_update_mode", 1) == 1;
    }

    @Override
    protected void onDataRefresh() {
        super.onDataRefresh();
        AppUtils.logMessage(logTag, "loadBinaryData");

        // Any earlier chart controller is deactivated and released before a new one is made, so
        // only one stays subscribed.
        if (liveUpdate != null && liveUpdate.isActivated()) {
            liveUpdate.deactivateView();
        }
        if (liveUpdate != null) {
            liveUpdate.release();
            liveUpdate = null;
        }
        liveUpdate = new ChartController(getActivity()) {
            // Redraws the chart of every row in layout order whenever new chart data arrives.
            @Override
            public void doRefresh() {
                RealTimeFutureQuoteView view;
                for (int i = 0; i < futureListLayout.getChildCount(); ++i) {
                    view = (RealTimeFutureQuoteView) futureListLayout.getChildAt(i);
                    view.updateChart();
                }
            }
        };
        liveUpdate.setPeriod(Criteria.DataSource.LIVEUPDATE);
        liveUpdate.setStartDate(ChartRequest.BASE_DATE);
        liveUpdate.activate();
        // Immediate update mode plus a flush pushes cached chart updates out at once.
        liveUpdate.getController().setUpdateMode(ChannelCache.UpdateMode.IMMEDIATE);
        liveUpdate.getController().flushAllUpdates();

        // Later refreshes keep the loaded tables and only restore the saved selection; the first
        // refresh builds everything below.
        if (futureItems != null) {
            String selectSymbol = setting.getStringExtra("rt_future_index_symbol");
            for (int i = 0; i < futureItems.size(); ++i) {
                // The first future whose symbol equals the saved one is selected; with no match
                // selectedIndex stays as it was.
                if ((futureItems.get(i).getInt(30000) + "").equals(selectSymbol)) {
                    selectedIndex = i;
                    break;
                }
            }

            futureListLayout.scrollTo(0, 0);
        } else {
            futureItems = new ArrayList<>();
            contractsBySymbol = new HashMap<>();

            final ServiceContainer dm = ((MWinnerApplication) getActivity().getApplication()).getDataManagerInstance();
            Map<CharSequence, DataField> futureMap = dm.<DataField>getDataMaster2("futurecomminfo", Market.HK).getMap();
            Map<CharSequence, DataField> futureContractMap = dm.<DataField>getDataMaster2("futuremapping", Market.HK).getMap();
            Map<CharSequence, DataField> ahftMap = dm.<DataField>getDataMaster2("ahftmappinginfo", Market.HK).getMap();
            futureMap.size();
            futureContractMap.size();
            ahftMap.size();
            // label column of the selected language
            int labelIndex = 0;
            // Maps language to label column: 0 gives 1, 1 gives 3, 2 gives 2, and any other value
            // keeps 0.
            switch (setting.getIntExtra("language", 0)) {
                case 0:
                    labelIndex = 1;
                    break;
                case 1:
                    labelIndex = 3;
                    break;
                case 2:
                    labelIndex = 2;
                    break;
            }

            int index = 0;
            futureNames = new ArrayList<>();
            String selectSymbol = setting.getStringExtra("rt_future_index_symbol");
            // Builds futureItems, futureNames and an empty contract list per future in the same
            // pass, keeping their indices aligned.
            for (CharSequence key : futureMap.keySet()) {
                DataField df = futureMap.get(key);
                futureItems.add(df);
                ArrayList<FutureIndex> list = new ArrayList<>();
                contractsBySymbol.put(key.toString(), list);

                futureNames.add(futureItems.get(index).getLabel(labelIndex));
                // This loop does not break, so if several items matched, the last one would be
                // selected.
                if ((futureItems.get(index).getInt(30000) + "").equals(selectSymbol)) {
                    selectedIndex = index;
                }
                index++;
            }

            // Contracts whose symbol has no entry in the futures table are skipped.
            for (DataField df : futureContractMap.values()) {
                String id = df.getInt(30000) + "";
                if (contractsBySymbol.containsKey(id)) {
                    List<FutureIndex> list = contractsBySymbol.get(id);
                    FutureIndex fi = new FutureIndex();
                    fi.putExtra("contract_month", df.getInt(30002));
                    fi.putExtra("code", df.getInt(30001) + "");
                    fi.putExtra("tech_chart_id", df.getInt(30003) + "");

                    // When the contract code is in the ahft table, df is swapped for that entry,
                    // so the chart id and timeline labels below come from it.
                    if (ahftMap.containsKey(df.getInt(30001) + "")) {
                        df = ahftMap.get(df.getInt(30001) + "");
                        fi.putExtra("has_ahft", true);
                    } else {
                        fi.putExtra("has_ahft", false);
                    }

                    fi.putExtra("chart_id", df.getInt(30001) + "");
                    // A non-empty label such as "a;b" becomes the array ["a", "b"]; with no label
                    // the extra is left unset.
                    if (df.getLabel(1) != null && df.getLabel(1).length() > 0) {
                        fi.putExtra("timeline_labels", df.getLabel(1).split(";"));
                    }

                    // keep the contracts sorted by contract month
                    int i;
                    for (i = 0; i < list.size(); ++i) {
                        FutureIndex fiTmp = list.get(i);
                        if (fi.getIntExtra("contract_month", -1) < fiTmp.getIntExtra("contract_month", -1)) {
                            break;
                        }
                    }
                    list.add(i, fi);
                }
            }

            chartSymbols = new ArrayList<>();
            Map<CharSequence, DataField> chartMap = dm.<DataField>getDataMaster2("futurechartinfo", Market.HK).getMap();
            chartMap.size();
            for (CharSequence key : chartMap.keySet()) {
                DataField df = chartMap.get(key);
                chartSymbols.add(df.getInt(30000) + "");
            }
        }

        // As with the chart controller, the old quote controller is deactivated and shut down
        // before replacement.
        if (quoteSubscription != null && quoteSubscription.isActivated()) {
            quoteSubscription.deactivateView();
        }
        if (quoteSubscription != null) {
            quoteSubscription.shutdown();
            quoteSubscription = null;
        }
        quoteSubscription = new FuturesController(getActivity()) {
            @Override
            public void refreshFutures() {
                // Skips updates that arrive while the fragment is not added, not resumed, removing
                // or detached, since the views and resources would not be usable.
                if (!RealTimeFuturesFragment.this.isAdded()) {
                    return;
                }

                if (!RealTimeFuturesFragment.this.isResumed()) {
                    return;
                }

                if (RealTimeFuturesFragment.this.isRemoving() || RealTimeFuturesFragment.this.isDetached()) {
                    return;
                }

                // one quote for each view plus the last one for the header
                if (models.size() != futureListLayout.getChildCount() + 1) {
                    return;
                }

                // Re-read on every update so a change to the update mode applies without a
                // refresh.
                dataFlash = setting.getIntExtra("data_update_mode", 1) == 1;
                StockData stockData;
                RealTimeFutureQuoteView view;
                for (int index = 0; index < futureListLayout.getChildCount(); ++index) {
                    stockData = models.get(index);
                    view = (RealTimeFutureQuoteView) futureListLayout.getChildAt(index);
                    view.setFutureIndex(stockData);
                    view.setIsDataFlash(dataFlash);
                }

                // Same language to label column mapping as in onDataRefresh.
                int labelIndex = 0;
                switch (setting.getIntExtra("language", 0)) {
                    case 0:
                        labelIndex = 1;
                        break;
                    case 1:
                        labelIndex = 3;
                        break;
                    case 2:
                        labelIndex = 2;
                        break;
                }

                StockData lastFuture = models.get(models.size() - 1);
                // A zero value from 100009 blanks the last and change texts instead of showing
                // zeros.
                if (lastFuture.getFloat(100009) == 0) {
                    futureLastView.setText("");
                    futureChangeView.setText("");
                } else {
                    // The change text combines the signed value from 100010 with the absolute
                    // value from 100011 in parentheses, for example "+12.00(0.45%)".
                    futureLastView.setText(AppUtils.formatWithDigits(lastFuture.getFloat(100009), 1, true, 2));
                    futureChangeView.setText(AppUtils.formatNumberFlag(lastFuture.getFloat(100010), 1, true, 2, true) + "("
                                    + AppUtils.formatWithDigits(Math.abs(lastFuture.getFloat(100011)), 1, true, 2) + "%)");
                }

                // With no label in the current language, the picker name minus the suffix string
                // is shown.
                if (lastFuture.getLabel(labelIndex) == null || lastFuture.getLabel(labelIndex).trim().length() == 0) {
                    futureNameView.setText(futureNames.get(selectedIndex).replace(RealTimeFuturesFragment.this.getString(R.string.future_desp_suffix), ""));
                } else {
                    futureNameView.setText(lastFuture.getLabel(labelIndex));
                }

                // The colors and arrow depend on the sign of the change and on AppUtils.colorSign;
                // zero change clears the arrow.
                float chg = lastFuture.getFloat(100010);
                AppUtils.setChangeColor(RealTimeFuturesFragment.this.getResources(), futureLastView, chg);
                AppUtils.setChangeColor(RealTimeFuturesFragment.this.getResources(), futureChangeView, chg);
                if (chg < 0) {
                    // With colorSign 1 a fall uses the red down arrow; with any other value it
                    // uses the green down arrow.
                    if (AppUtils.colorSign == 1) {
                        arrowView.setImageDrawable(RealTimeFuturesFragment.this.getResources().getDrawable(R.drawable.quote_arrow_red_down));
                    } else {
                        arrowView.setImageDrawable(RealTimeFuturesFragment.this.getResources().getDrawable(R.drawable.quote_arrow_green_down));
                    }
                } else if (chg > 0) {
                    if (AppUtils.colorSign == 1) {
                        arrowView.setImageDrawable(RealTimeFuturesFragment.this.getResources().getDrawable(R.drawable.quote_arrow_green_up));
                    } else {
                        arrowView.setImageDrawable(RealTimeFuturesFragment.this.getResources().getDrawable(R.drawable.quote_arrow_red_up));
                    }
                } else {
                    arrowView.setImageDrawable(null);
                }
            }
        };
        quoteSubscription.activate();
        quoteSubscription.getController().setUpdateMode(ChannelCache.UpdateMode.IMMEDIATE);
        quoteSubscription.getController().flushAllUpdates();
        // Called last because it needs both new controllers and the loaded tables; it also
        // rebuilds the rows for the selected future.
        showFuture(selectedIndex);
    }

    @Override
    protected void onBindViews(View root) {

    }

    @Override
    public void onEventClick(int eventType, View view) {
        // Event 42 opens the future picker and marks the next item click as a selection.
        switch (eventType) {
            case 42:
                pendingAction = 1;
                showFuturePicker(view);
                return;
        }
        super.onEventClick(eventType, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases both controllers for good; onDataRefresh creates new ones if the view is built
        // again.
        if (quoteSubscription != null) {
            quoteSubscription.shutdown();
            quoteSubscription = null;
        }
        if (liveUpdate != null) {
            liveUpdate.release();
            liveUpdate = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only deactivates, so the same controllers can be used again without being rebuilt.
        if (quoteSubscription != null && quoteSubscription.isActivated()) {
            quoteSubscription.deactivateView();
        }
        if (liveUpdate != null && liveUpdate.isActivated()) {
            liveUpdate.deactivateView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_info:
            case R.id.button_info_cover:
                // One dialog instance is created lazily and reused for both info buttons.
                if (infoDialog == null) {
                    infoDialog = new FuturesDescriptionDialog();
                }
                infoDialog.show(getActivity().getSupportFragmentManager(), infoDialog.getClass().getCanonicalName());
                break;
            case R.id.layout_chart:
                // The row view stores its chart id as a tag keyed by the clicked view's own id.
                String id = (String) v.getTag(v.getId());
                // A missing id, "0", or one without a chart entry shows a message dialog instead
                // of opening the chart page.
                if (id == null || id.equalsIgnoreCase("0") || !chartSymbols.contains(id)) {
                    progressDialog = AppUtils.createSimpleDialog(getActivity(), getString(R.string.rt_futures_tech_chart_support),
                            getString(R.string.confirm), null);
                    progressDialog.show();
                } else {
                    final ChartSetting chartSetting = ((MainActivity) getActivity()).getChartSetting();
                    // The id and source page are stored in the chart setting and saved before page
                    // 64 opens, so the chart page gets them through the saved setting.
                    chartSetting.putExtra("from_page", 63);
                    chartSetting.putExtra("stock_id_futures", id);
                    PreferenceStore.saveStockIds((MainActivity) (getActivity()), chartSetting);
                    ((MainActivity) getActivity()).openPage(64);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Case 1 selects and shows the clicked future; case 2 dismisses the pending fragment; any
        // other value does nothing.
        switch (pendingAction) {
            case 1:
                selectedIndex = position;
                showFuture(position);
                break;
            case 2:
                ((MainActivity) getActivity()).dismissPendingFragment();
                break;
        }
    }
}
