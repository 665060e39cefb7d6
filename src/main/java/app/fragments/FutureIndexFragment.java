/*
 * Shows a list of futures quotes with inline charts and popups. onDataRefresh first builds a new
 * chart controller. On the first run it also builds indexMap and chartIds from four master-data
 * maps. It then sends the tag-0 request (main flag 276), and the response stores the category list
 * in futureIndexes. The fragment then picks a category or contract and sends a tag-1 request (main
 * flag 280). When that response arrives, onResponse2 merges each quote with its indexMap entry and
 * refills filteredIndexes, which the adapter displays. Three symbol lists carry popup state from
 * one response to the next, and onTouch passes vertical drags on chart rows to the list and
 * handles swipes on the popup flipper.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.valletro.android.dm.model.FutureIndex;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MWinnerApplication;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.struc.Market;

import app.adapter.FutureQuoteAdapter;
import app.channel.cache.ChannelCache;
import controller.ChartController;
import container.ServiceContainer;
import app.dialog.input.FuturesDescriptionDialog;
import app.model2.DataField;
import app.request.ChartRequest;
import app.theme.ThemeResourceSets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The fragment showing futures quotes.
 */
public class FutureIndexFragment extends BaseDataFragment implements AdapterView.OnItemClickListener,
    View.OnClickListener, View.OnTouchListener {

    /**
     * Activity-wide settings fetched in onRestoreState. They hold the language and the saved
     * "future_index_symbol", and are saved through PreferenceStore after each selection.
     */
    private Setting setting;
    private BounceListView listView;

    /**
     * Created once in onViewCreated over the filteredIndexes list object, so it shows whatever is
     * added to or cleared from that same list. Each onDataRefresh gives it a new chart provider.
     */
    private FutureQuoteAdapter adapter;
    private FuturesDescriptionDialog infoDialog;

    /**
     * Category list from the flag-276 response. It is searched by its "symbol" extra, and its
     * order matches the description popup built in showDescPopup, which is why onItemClick can
     * index it by position.
     */
    private ArrayList<FutureIndex> futureIndexes;
    /**
     * Rows on screen. The list object is refilled in place and never replaced, because the adapter
     * keeps a reference to it.
     */
    private ArrayList<FutureIndex> filteredIndexes;
    /**
     * Rebuilt on each onDataRefresh and released in onDestroyView. doRefresh reads this field, so
     * it can be null between a release and the next rebuild.
     */
    private ChartController chartController;

    /**
     * Built once from master data and keyed by contract symbol as a string. It is null until the
     * first onDataRefresh, and its entries supply the chart ids, labels and underlying info copied
     * into each quote.
     */
    private Map<String, FutureIndex> indexMap;

    /**
     * Field 30000 of every "futurechartinfo" entry, as a string. A tapped row opens the technical
     * chart only when its "tech_chart_id" is in this list.
     */
    private List<String> chartIds;
    /**
     * X positions of the down and up events on the popup flipper. Their difference decides a swipe
     * of more than 100 pixels.
     */
    private float upX, downX;
    private Animation slideInNext, slideOutNext, slideInPrevious, slideOutPrevious;

    /**
     * Each flag-280 response brings new FutureIndex objects, so these three symbol lists remember
     * per-row popup state between responses. They are cleared when the view is destroyed or
     * another category is chosen.
     */
    private ArrayList<String> vcmPopupSymbols = new ArrayList<>();
    private ArrayList<String> autoPopupSymbols = new ArrayList<>();
    private ArrayList<String> scrollRightSymbols = new ArrayList<>();
    /**
     * Set once a chart-row touch moves more than 5 pixels vertically. It stops ACTION_UP from
     * opening the chart and keeps later moves going to the list.
     */
    private boolean dragging;
    /**
     * A copy made with MotionEvent.obtain, so it stays usable after the framework reuses the
     * original event. It is replayed to the list when a drag starts.
     */
    private MotionEvent downEvent;

    /**
     * Sends the tag-1 request filtered by category. If no entry in futureIndexes matches the
     * symbol, position stays 0 and the first category is requested. Any "code" extra is removed,
     * so only the category filter goes out.
     */
    private void requestByCategory(String symbol) {
        MainActivity activity = (MainActivity) getActivity();
        Request request = getRequest(1);
        int position = 0;
        for (int i = 0; i < futureIndexes.size(); i++) {
            if (futureIndexes.get(i).getStringExtra("symbol").equals(symbol)) {
                position = i;
                break;
            }
        }
        request.putExtra("category_id", futureIndexes.get(position).getStringExtra("symbol"));
        request.removeExtra("code");
        activity.sendRequest(request, this);
        activity.showProgressDialog();
    }

    /**
     * Sends the same tag-1 request for a single contract code. It removes "category_id" so the
     * category and code filters never go out together.
     */
    private void requestByCode(String code) {
        MainActivity activity = (MainActivity) getActivity();
        Request request = getRequest(1);
        request.putExtra("code", code);
        request.removeExtra("category_id");
        activity.sendRequest(request, this);
        activity.showProgressDialog();
    }

    /**
     * Does nothing until the flag-276 list has arrived. It then saves the selection, sends the
     * category request and passes the current request to onRequestPrepared, which reports a page
     * event for flag 280.
     */
    private void showQuote(String symbol) {
        AppUtils.logMessage(logTag, "future quote symbol: " + symbol);
        if (futureIndexes == null || futureIndexes.isEmpty()) {
            return;
        }

        selectSymbol(symbol);
        requestByCategory(symbol);
        onRequestPrepared(getCurrentRequest());
    }

    /**
     * Finds the symbol in futureIndexes and falls back to the first entry when nothing matches. It
     * updates the header with that entry's "desp" and saves its symbol, so an unknown saved symbol
     * is replaced in preferences by the first category's symbol.
     */
    private void selectSymbol(String symbol) {
        if (futureIndexes == null || futureIndexes.size() == 0) {
            return;
        }
        int position = 0;
        for (int i = 0; i < futureIndexes.size(); i++) {
            if (futureIndexes.get(i).getStringExtra("symbol").equals(symbol)) {
                position = i;
                break;
            }
        }
        String selectedSymbol = futureIndexes.get(position).getStringExtra("symbol");
        ((MainActivity) getActivity()).updateHeaderTitle(futureIndexes.get(position).getStringExtra("desp"));
        setting.putExtra("future_index_symbol", selectedSymbol);
        PreferenceStore.saveFutureIndexSymbols(getActivity(), setting);
    }

    private void selectIndex(FutureIndex futureIndex) {
        // The first four characters of the contract symbol select the category, and the full
        // symbol is then requested as a code. The symbol needs at least four characters, or
        // substring throws.
        selectSymbol(futureIndex.getStringExtra("symbol").substring(0, 4));
        requestByCode(futureIndex.getStringExtra("symbol"));
        onRequestPrepared(getCurrentRequest());
    }

    /**
     * Builds the descriptions in futureIndexes order and marks the entry whose symbol equals the
     * saved one. If several entries match, the last one wins; if none does, the first row is
     * preselected. The popup reports the choice back through onItemClick.
     */
    private void showDescPopup(View anchorView) {
        if (futureIndexes == null) {
            return;
        }
        String symbol = setting.getStringExtra("future_index_symbol");
        ArrayList<String> descriptions = new ArrayList<>();
        int position = 0;
        for (int i = 0; i < futureIndexes.size(); i++) {
            descriptions.add(futureIndexes.get(i).getStringExtra("desp"));
            if (futureIndexes.get(i).getStringExtra("symbol").equals(symbol)) {
                position = i;
            }
        }
        ((MainActivity) getActivity())
            .showListPopup(anchorView, R.string.popup_window_desp, descriptions, this, position);
    }

    @Override
    protected void onDataRefresh() {
        // Releases any earlier controller before creating a new one, so only one controller feeds
        // the adapter and receives updates.
        if (chartController != null) {
            if (chartController.isActivated()) {
                chartController.deactivateView();
            }
            chartController.release();
            chartController = null;
        }
        chartController = new ChartController(getActivity()) {

            // Called by the controller when chart data changes. It redraws only the rows whose
            // chart id now has chart info, not the whole list, and skips rows without "chart_id".
            // The isAdded and null checks cover callbacks that arrive after the fragment is
            // detached or the controller is released.
            @Override
            public void doRefresh() {
                if (!FutureIndexFragment.this.handles(null)) {
                    return;
                }
                AppUtils.logMessage("ChartController", "ChartController ack");
                for (int i = 0; i < filteredIndexes.size(); i++) {
                    String stockCode = filteredIndexes.get(i).getStringExtra("chart_id");
                    if (stockCode == null) {
                        continue;
                    }
                    // Chart info is looked up with an ".HK" suffix, so an id such as "200" is
                    // checked as "200.HK", and ids that already contain it are left as they are.
                    if (!stockCode.contains(".HK")) {
                        stockCode = stockCode + ".HK";
                    }
                    if (FutureIndexFragment.this.isAdded() && chartController != null && chartController.hasChartInfo(stockCode)) {
                        FutureIndexFragment.this.adapter.refreshItem(listView, i);
                    }
                }
            }
        };
        chartController.setStartDate(ChartRequest.BASE_DATE);
        chartController.activate();
        chartController.getController().setUpdateMode(ChannelCache.UpdateMode.IMMEDIATE);
        chartController.getController().flushAllUpdates();
        // The adapter must get the new controller. The one passed at construction in onViewCreated
        // may be null or already released.
        adapter.setProvider(chartController);
        // The master data is read only on the first refresh. Later refreshes just reset the scroll
        // position.
        if (indexMap == null) {
            ServiceContainer dataManager =
                ((MWinnerApplication) getActivity().getApplication()).getDataManagerInstance();
            // Reads four master maps by name for the HK market. Only their sizes are logged, so an
            // empty map leaves chartIds or indexMap empty instead of failing.
            Map<CharSequence, DataField> futureMap = dataManager.<DataField>getDataMaster2("futuremapping", Market.HK).getMap();
            Map<CharSequence, DataField> futureCommInfoMap = dataManager.<DataField>getDataMaster2("futurecomminfo", Market.HK).getMap();
            Map<CharSequence, DataField> ahMap = dataManager.<DataField>getDataMaster2("ahftmappinginfo", Market.HK).getMap();
            chartIds = new ArrayList<>();
            Map<CharSequence, DataField> futureChartInfoMap = dataManager.<DataField>getDataMaster2("futurechartinfo", Market.HK).getMap();
            AppUtils.logMessage(logTag, "[futureMap] futuremapping: " + futureMap.size());
            AppUtils.logMessage(logTag, "[futureMap] futurecomminfo: " + futureCommInfoMap.size());
            AppUtils.logMessage(logTag, "[futureMap] ahftmappinginfo: " + ahMap.size());
            AppUtils.logMessage(logTag, "[futureMap] futurechartinfo: " + futureChartInfoMap.size());
            // Collects field 30000 of each chart-info entry. The map keys themselves are not used.
            Iterator<CharSequence> keyIterator = futureChartInfoMap.keySet().iterator();
            DataField dataField;
            while(keyIterator.hasNext()) {
                dataField = futureChartInfoMap.get(keyIterator.next());
                chartIds.add(dataField.getInt(30000) + "");
            }
            indexMap = new HashMap<>();
            // Builds one FutureIndex per mapping entry, keyed by field 30001 as a string. Entries
            // whose field 30001 is 0 are skipped, and a later entry with the same key replaces an
            // earlier one.
            Iterator<DataField> contractMonthIterator = futureMap.values().iterator();
            while(contractMonthIterator.hasNext()) {
                DataField contractInfo = contractMonthIterator.next();
                if (contractInfo.getInt(30001) == 0) {
                    continue;
                }
                FutureIndex futureIndex = new FutureIndex();
                futureIndex.putExtra("symbol", contractInfo.getInt(30001) + "");
                futureIndex.putExtra("contract_month", contractInfo.getInt(30002));
                futureIndex.putExtra("tech_chart_id", contractInfo.getInt(30005) + "");
                // If the ahft map has an entry for this symbol, that entry's field 30001 becomes
                // the chart id and its label 1 gives the timeline labels. Otherwise the contract's
                // own symbol and label are used. Labels are split on ";", so "a;b" gives two
                // entries, and a null or empty label leaves "timeline_labels" unset.
                if (ahMap.containsKey(contractInfo.getInt(30001) + "")) {
                    futureIndex.putExtra("chart_id", ahMap.get(contractInfo.getInt(30001) + "").getInt(30001) + "");
                    futureIndex.putExtra("has_ahft", true);
                    if (ahMap.get(contractInfo.getInt(30001) + "").getLabel(1) != null && ahMap.get(contractInfo.getInt(30001) + "").getLabel(1).length() > 0)
                        futureIndex.putExtra("timeline_labels", ahMap.get(contractInfo.getInt(30001) + "").getLabel(1).split(";"));
                } else {
                    futureIndex.putExtra("chart_id", contractInfo.getInt(30001) + "");

                    futureIndex.putExtra("has_ahft", false);
                    if (contractInfo.getLabel(1) != null && contractInfo.getLabel(1).length() > 0)
                        futureIndex.putExtra("timeline_labels", contractInfo.getLabel(1).split(";"));
                }
                // The comm-info entry keyed by field 30000 supplies "underlying_index", "value_dp"
                // and "show_chart". Without such an entry these extras stay unset, and onResponse2
                // then reads them with defaults of null, -1 and 0.
                if (futureCommInfoMap.containsKey(contractInfo.getInt(30000) + "")) {
                    DataField commInfo = futureCommInfoMap.get(contractInfo.getInt(30000) + "");
                    futureIndex.putExtra("underlying_index", commInfo.getInt(30001) + "");
                    futureIndex.putExtra("value_dp", commInfo.getInt(30002));
                    futureIndex.putExtra("show_chart", commInfo.getInt(30003));
                } else {
                    AppUtils.logMessage(logTag, "futureId: "
                        + contractInfo.getInt(30001) + " missing underlying");
                }
                indexMap.put(contractInfo.getInt(30001) + "", futureIndex);
            }
        } else {
            listView.setSelection(0);
        }
        // Both paths end by sending the tag-0 request. Its response continues the flow in
        // onResponse2.
        Request request = getRequest(0);
        ((MainActivity) getActivity()).sendRequest(request, this);
    }

    @Override
    protected Request createRequest(int tag) {
        // Tag 0 gives main flag 276 and tag 1 gives 280, both with the current language; any other
        // tag returns null. onRequestPrepared and onResponse2 switch on these same flag values, so
        // all three must stay in step.
        Request request = new Request();
        request.putExtra("language", setting.getIntExtra("language", 0));
        switch (tag) {
            case 0:
                request.addMainAndModeFlags(276, 0);
                break;
            case 1:
                request.addMainAndModeFlags(280, 0);
                break;
            default:
                request = null;
        }
        return request;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bmp_futures, container, false);
        listView = (BounceListView) view.findViewById(R.id.list_view_bmp_futures);
        // The footer is added as not selectable, so taps on it never reach onItemClick. Only
        // header views shift row positions, which is why onResponse2 adds the header count.
        View listFooter = inflater.inflate(R.layout.list_item_bmp_future_footer, listView, false);
        listView.addFooterView(listFooter, null, false);
        return view;
    }

    @Override
    protected void onViewCreated(View contentView) {
        // The list and adapter are created only while filteredIndexes is null. A recreated view
        // therefore reuses the same list, the same adapter and the rows already in it.
        if (filteredIndexes == null) {
            filteredIndexes = new ArrayList<>();
            adapter = new FutureQuoteAdapter(getActivity(), filteredIndexes, this, this, chartController);
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();
        // Loads the settings and the four slide animations used by the flipper swipe in onTouch,
        // which assumes they are already set.
        setting = activity.getSetting();

        slideInNext = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_horizontal_next);
        slideOutNext = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_horizontal_next);
        slideInPrevious = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_horizontal_previous);
        slideOutPrevious = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_horizontal_previous);
    }

    @Override
    public void onEventClick(int id, View view) {
        switch (id) {
            // Event id 42 opens the description popup anchored on the given view. Other ids go to
            // the base class.
            case 42:
                showDescPopup(view);
                break;
            default:
                super.onEventClick(id, view);
                break;
        }
    }

    @Override
    protected void onBindViews(View contentView) {
        listView.setAdapter(adapter);
        // The fragment itself handles pull-to-refresh on the list. onResponse2 turns the indicator
        // off after a flag-280 response.
        listView.setOnRefreshListener(this);
        contentView.findViewById(R.id.view_member_user_margin).setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPrepared(Request request) {
        // Reports a page event only for flag-280 requests, using the base URL for the current
        // access level and language followed by "bmp_futures". Normal handling follows.
        if (request.getMainFlags() == 280) {
            MainActivity activity = (MainActivity) getActivity();
            int language = activity.getSetting().getIntExtra("language", 0);
            activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(), language) + "bmp_futures");
        }
        super.onRequestPrepared(request);
    }

    @Override
    public void onDestroyView() {
        // Clears the popup state and releases the controller. The next onDataRefresh builds a
        // fresh controller.
        vcmPopupSymbols.clear();
        autoPopupSymbols.clear();
        scrollRightSymbols.clear();

        if (chartController != null) {
            chartController.release();
            chartController = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Only the controller's view side is deactivated on pause. The controller itself lives
        // until onDestroyView or the next refresh.
        if (chartController != null) {
            if (chartController.isActivated()) {
                chartController.deactivateView();
            }
        }
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_future_real_time:
                // Row buttons store their position in filteredIndexes as a tag under their own
                // view id. The position is read back here and on the popup toggle below.
                int position = (int) view.getTag(view.getId());
                FutureIndex futureIndex = filteredIndexes.get(position);
                selectIndex(futureIndex);
                break;
            case R.id.button_info:
            case R.id.button_info_cover:
                if (infoDialog == null) {
                    infoDialog = new FuturesDescriptionDialog();
                }
                infoDialog.show(getActivity().getSupportFragmentManager(), infoDialog.getClass().getCanonicalName());
                break;
            case R.id.image_view_bubble_pop_up_vcm_info:
                Bundle message = new Bundle();
                // The language setting indexes VCM_INFO_MESSAGES, so it must fall within that
                // array.
                message.putString("message", AppConstants.VCM_INFO_MESSAGES[setting.getIntExtra("language", 0)]);
                message.putBoolean("source", false);
                ((MainActivity) getActivity()).showFullScreen(52, message, R.id.container_landing);
                break;
            case R.id.image_view_bubble_popup_button:
                int position1 = (int) view.getTag(view.getId());
                FutureIndex futureIndex1 = filteredIndexes.get(position1);
                // Toggles the row's "vcm_popup" and mirrors it in vcmPopupSymbols, so the next
                // flag-280 response, whose objects are new, keeps the popup as the user left it.
                // Opening also resets the popup to its first page.
                futureIndex1.putExtra("vcm_popup", !futureIndex1.getBooleanExtra("vcm_popup", false));
                if (futureIndex1.getBooleanExtra("vcm_popup", false)) {
                    vcmPopupSymbols.add(futureIndex1.getStringExtra("symbol"));
                    futureIndex1.putExtra("vcm_popup_scroll_right", false); // reset if retrigger
                } else {
                    vcmPopupSymbols.remove(futureIndex1.getStringExtra("symbol"));
                }
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
        // The three symbol lists are cleared so popup state from the previous category does not
        // carry over. The position indexes futureIndexes directly because the popup list was built
        // in that order.
        vcmPopupSymbols.clear();
        autoPopupSymbols.clear();
        scrollRightSymbols.clear();
        FutureIndex futureIndex = futureIndexes.get(position);
        String symbol = futureIndex.getStringExtra("symbol");

        showQuote(symbol);
        listView.setSelection(0);
        ((MainActivity) getActivity()).dismissPopup();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every branch returns true, so each touch delivered here is consumed. Chart rows
        // therefore handle their own taps and pass vertical drags on to the list.
        MainActivity activity = (MainActivity) getActivity();
        int position = 0;
        switch(view.getId()) {
            case R.id.layout_chart:
                // The row's FutureIndex is stored as a tag under the layout's own id.
                FutureIndex index = (FutureIndex) view.getTag(view.getId());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dragging = false;
                        downEvent = MotionEvent.obtain(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!dragging && Math.abs(event.getY() - downEvent.getY()) > 5) {
                            dragging = true;
                            int[] containerLocation = new int[]{0, 0};
                            view.getLocationOnScreen(containerLocation);
                            int touchY = containerLocation[1];
                            listView.getLocationOnScreen(containerLocation);
                            int listViewTop = containerLocation[1];
                            int dragDistance = touchY - listViewTop;
                            // Once a vertical move passes 5 pixels, the saved down event is
                            // replayed to the list first, so the list sees a gesture start before
                            // any move. Its Y is replaced by the finger's offset inside the list.
                            // For example, a touch 40 px into a row at screen Y 820 over a list at
                            // screen Y 300 gives 560.
                            downEvent.setLocation(downEvent.getX(), dragDistance + downEvent.getY());
                            listView.onTouchEvent(downEvent);
                        }
                        if (dragging) {
                            int[] containerLocation = new int[]{0, 0};
                            view.getLocationOnScreen(containerLocation);
                            int touchY = containerLocation[1];
                            listView.getLocationOnScreen(containerLocation);
                            int listViewTop = containerLocation[1];
                            float moveY = touchY - listViewTop + event.getY();
                            // Each later move is forwarded the same way, with Y rewritten to the
                            // finger's offset inside the list, so the list scrolls while the chart
                            // row keeps the touch.
                            event.setLocation(event.getX(), moveY);
                            listView.onTouchEvent(event);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap only counts when no drag started. The technical chart opens only
                        // if the row's "tech_chart_id" is in chartIds: the chart setting is given
                        // that id plus ".HK" and saved before the page opens. Otherwise a dialog
                        // says the chart is not supported.
                        if (!dragging && index != null) {
                            if (chartIds.contains(index.getStringExtra("tech_chart_id"))) {
                                ChartSetting chartSetting = ((MainActivity) getActivity()).getChartSetting();
                                chartSetting.putExtra("from_page", 63);
                                chartSetting.putExtra("stock_id_futures", index.getStringExtra("tech_chart_id") + ".HK");
                                PreferenceStore.saveStockIds(((MainActivity) getActivity()), chartSetting);
                                AppUtils.openStock(requireContext(), index.getStringExtra("chart_id") + ".HK");
                                ((MainActivity) getActivity()).openPage(AppUtils.getChartBufferSize(setting));
                            } else {
                                progressDialog = AppUtils.createSimpleDialog(getActivity(), getString(R.string.rt_futures_tech_chart_support), getString(R.string.confirm), null);
                                progressDialog.show();
                            }
                        }
                        break;
                }
                return true;
            case R.id.layout_view_flipper_bubble_popup_vcm:
                position = (int) view.getTag(view.getId());
                FutureIndex futureIndex = filteredIndexes.get(position);
                // Swipes act only when "vcm_total" is exactly 2. Any other value consumes the
                // touch and the page stays as it is.
                if (futureIndex.getIntExtra("vcm_total", 0) != 2) {
                    return true;
                }
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        ViewFlipper viewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper_bubble_popup_vcm);
                        ImageView page1Dot = (ImageView) view.findViewById(R.id.image_view_bubble_popup_page1_dot);
                        ImageView page2Dot = (ImageView) view.findViewById(R.id.image_view_bubble_popup_page2_dot);

                        // A right swipe of more than 100 pixels goes back to page 0; for example,
                        // down at 50 and up at 200 gives 150. A left swipe of the same size goes
                        // to page 1. Each first checks the displayed child, so a swipe toward the
                        // page already shown does nothing.
                        if (upX - downX > 100) {
                            if (viewFlipper.getDisplayedChild() != 0) {
                                futureIndex.putExtra("vcm_popup_scroll_right", false);
                                // scrollRightSymbols and the "vcm_popup_scroll_right" extra record
                                // the page, so the next response can restore it. The two dots are
                                // swapped to show the active page.
                                scrollRightSymbols.remove(futureIndex.getStringExtra("symbol"));

                                viewFlipper.setInAnimation(slideInPrevious);
                                viewFlipper.setOutAnimation(slideOutPrevious);

                                page1Dot.setImageResource(ThemeResourceSets.teletextPopupSelectedDots[AppUtils.marketType]);
                                page2Dot.setImageResource(ThemeResourceSets.teletextPopupDots[AppUtils.marketType]);
                                viewFlipper.showPrevious();
                            }
                        } else if (downX - upX > 100) {
                            if (viewFlipper.getDisplayedChild() != 1) {
                                futureIndex.putExtra("vcm_popup_scroll_right", true);
                                if (!scrollRightSymbols.contains(futureIndex.getStringExtra("symbol")))
                                    scrollRightSymbols.add(futureIndex.getStringExtra("symbol"));

                                viewFlipper.setInAnimation(slideInNext);
                                viewFlipper.setOutAnimation(slideOutNext);

                                page1Dot.setImageResource(ThemeResourceSets.teletextPopupDots[AppUtils.marketType]);
                                page2Dot.setImageResource(ThemeResourceSets.teletextPopupSelectedDots[AppUtils.marketType]);

                                viewFlipper.showNext();
                            }
                        }
                        break;
                }
                return true;
        }
        return true;
    }

    @Override
    public void onResponse2(Response response) {
        ((MainActivity) getActivity()).dismissLoadingDialog();
        // A missing status is read as 5, so it is handled like any other non-zero status: the
        // adapter is cleared.
        int returnCode = response.getIntExtra("status", 5);

        if (returnCode == 0) {
            Request request = (Request) response.getParcelableExtra("request");
            int position;
            switch (request.getMainFlags()) {
                case 276:
                    // The flag-276 body becomes the category list. A "symbol" argument selects
                    // that contract through indexMap; otherwise the saved category symbol is
                    // shown. Either way a tag-1 request follows.
                    futureIndexes = response.getParcelableArrayListExtra("body");
                    if (getArguments() != null && getArguments().containsKey("symbol")) {
                        String futureCode = getArguments().getString("symbol");
                        FutureIndex futureIndex = indexMap.get(futureCode);
                        selectIndex(futureIndex);
                    } else {
                        showQuote(setting.getStringExtra("future_index_symbol"));
                    }
                    break;
                case 280:
                    // Old rows are cleared first, so the list never mixes old and new quotes.
                    filteredIndexes.clear();
                    ArrayList items = response.getParcelableArrayListExtra("body");
                    // A position of -1 means there is no row to scroll to.
                    position = -1;
                    if (indexMap != null) {
                        for (Object futureIndex : items) {
                            FutureIndex quote = (FutureIndex)futureIndex;
                            FutureIndex futureIndex1 = indexMap.get(quote.getStringExtra("symbol"));
                            // A quote with an indexMap entry takes its chart and underlying data.
                            // A quote without one loses "chart_id", so doRefresh never redraws it.
                            if (futureIndex1 != null) {
                                quote.putExtra("chart_id", futureIndex1.getStringExtra("chart_id"));
                                quote.putExtra("tech_chart_id", futureIndex1.getStringExtra("tech_chart_id"));
                                quote.putExtra("has_ahft", futureIndex1.getBooleanExtra("has_ahft", false));
                                quote.putExtra("timeline_labels", futureIndex1.getStringArrayExtra("timeline_labels"));

                                quote.putExtra("underlying_index", futureIndex1.getStringExtra("underlying_index"));
                                quote.putExtra("value_dp", futureIndex1.getIntExtra("value_dp", -1));
                                quote.putExtra("show_chart", futureIndex1.getIntExtra("show_chart", 0));
                            } else {
                                quote.removeExtra("chart_id");
                            }
                            // The "symbol" argument is removed on the first "R" quote, so only
                            // that row is scrolled to. The header count is added; for example, the
                            // third item with one header gives position 3.
                            if (getArguments() != null && quote.getStringExtra("data_type").equals("R")
                                && getArguments().containsKey("symbol")) {
                                position = items.indexOf(futureIndex) + listView.getHeaderViewsCount();
                                getArguments().remove("symbol");
                            }
                            // Each "R" quote is recorded as a latest search under its underlying
                            // index and saved right away.
                            if (quote.getStringExtra("data_type").equals("R")) {
                                setting.addFutureLatestSearch(quote.getStringExtra("underlying_index")
                                        , quote.getStringExtra("symbol"));
                                PreferenceStore.saveFutureLatestSearch(getActivity(), setting);
                            }
                        }
                    }

                    filteredIndexes.addAll(items);
                    // Saved popup state is reapplied first, and then the cooling-off check
                    // overrides it. Rows in cooling-off are forced open, marked as auto and reset
                    // to page 0. Rows that were auto-opened but have left cooling-off are closed.
                    // Rows opened by hand are not in autoPopupSymbols, so they stay open.
                    for (int i = 0; i < filteredIndexes.size(); i++) {
                        FutureIndex futureIndex = filteredIndexes.get(i);
                        if (vcmPopupSymbols.contains(futureIndex.getStringExtra("symbol")))
                            futureIndex.putExtra("vcm_popup", true);
                        if (autoPopupSymbols.contains(futureIndex.getStringExtra("symbol")))
                            futureIndex.putExtra("is_auto_popup", true);
                        if (scrollRightSymbols.contains(futureIndex.getStringExtra("symbol")))
                            futureIndex.putExtra("vcm_popup_scroll_right", true);

                        if (futureIndex.isInVcmCoolingOff(AppUtils.getServerTime())) { // in Cooling-off period
                            futureIndex.putExtra("vcm_popup", true);
                            futureIndex.putExtra("is_auto_popup", true);
                            futureIndex.putExtra("vcm_popup_scroll_right", false);
                            if (!vcmPopupSymbols.contains(futureIndex.getStringExtra("symbol")))
                                vcmPopupSymbols.add(futureIndex.getStringExtra("symbol"));
                            if (!autoPopupSymbols.contains(futureIndex.getStringExtra("symbol")))
                                autoPopupSymbols.add(futureIndex.getStringExtra("symbol"));
                        } else {
                            if (autoPopupSymbols.contains(futureIndex.getStringExtra("symbol"))) {
                                futureIndex.putExtra("vcm_popup", false);
                                futureIndex.putExtra("is_auto_popup", false);
                                vcmPopupSymbols.remove(futureIndex.getStringExtra("symbol"));
                                autoPopupSymbols.remove(futureIndex.getStringExtra("symbol"));
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // The scroll happens after notifyDataSetChanged, so the target row exists.
                    if (position > -1) {
                        listView.setSelectionFromTop(position, 0);
                    }

                    if (listView.isRefreshing()) {
                        listView.setRefreshing(false);
                    }
                    break;
                default:
                    break;
            }
        }  else {
            // On a failed response the rows are cleared from the adapter and the list redrawn
            // empty.
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }
}
