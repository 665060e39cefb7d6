/*
 * Fetches short-sell figures for a list of stocks, shows them in a sectioned bounce list and lets
 * the user sort by one of four column headers. onResume sends the request built for index 0 (main
 * flag 188); onResponse2 stores the reply in allStocks, writes the last-update row, reapplies the
 * saved sorting into the displayed list and then asks for news indicators with a second request
 * (main flag 300). When that reply returns, the same handler sets each matching stock's has_news
 * value. The chosen column is kept in Setting under short_sell_sorting and saved through
 * PreferenceStore.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import app.adapter.SectionedListAdapter;
import app.adapter.ShortSellAdapter;
import app.common.LogonConfig;
import app.theme.ThemeResourceSets;
import sort.StockComparator;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.BounceListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/** Fragment class getting and displaying short sell information */
public class ShortSellFragment extends BaseDataFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Rows as displayed, rebuilt from allStocks in applySorting and sorted when a column is
     * chosen.
     */
    private ArrayList<Stock> stocks;
    /**
     * Rows in the order the server sent them; sorting 0 shows this order.
     */
    private ArrayList<Stock> allStocks;
    private Setting setting;

    private View sortCodeView;
    private View sortShortSellValueView;
    private View sortTotalTurnView;
    private View sortShortSellPctView;

    private BounceListView listView;

    private StockComparator stockComparator;
    /**
     * Wraps a ShortSellAdapter built on stocks; its items can be other than Stock, which
     * onItemClick checks for.
     */
    private SectionedListAdapter<Stock, String> stockAdapter;

    @Override
    protected Request createRequest(int index) {
        Request request = new Request();
        request.putExtra("language", setting.getIntExtra("language", 0));

        // Only index 0 produces a request, with main flag 188 and mode 0; any other index returns
        // null.
        switch (index) {
            case 0:
                request.addMainAndModeFlags(188, 0);
                break;
            default:
                return null;
        }
        return request;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_short_sell, container, false);

        sortCodeView = view.findViewById(R.id.text_view_sort_code);
        sortShortSellValueView = view.findViewById(R.id.text_view_sort_short_sell_value);
        sortTotalTurnView = view.findViewById(R.id.text_view_sort_total_turn);
        sortShortSellPctView = view.findViewById(R.id.text_view_sort_short_sell_pct);

        listView = (BounceListView) view.findViewById(R.id.bounce_list_view);
        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        if (stocks == null) {
            stocks = new ArrayList<Stock>();
            allStocks = new ArrayList<Stock>();

            ShortSellAdapter adapter = new ShortSellAdapter(getActivity(), stocks);
            stockAdapter = new SectionedListAdapter<Stock, String>(getActivity(), adapter);

        }

        // Recreated with each view while the lists above survive; applySorting sets its key and
        // direction before every sort.
        stockComparator = new StockComparator();
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        setting = ((MainActivity) getActivity()).getSetting();

    }

    @Override
    protected void onBindViews(View view) {
        sortCodeView.setOnClickListener(this);
        sortShortSellValueView.setOnClickListener(this);
        sortTotalTurnView.setOnClickListener(this);
        sortShortSellPctView.setOnClickListener(this);
        listView.setAdapter(stockAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
    }

    @Override
    public void onRequestPrepared(Request request) {
        // Only the 188 stock request reports an event, the base URL with "shortsell" appended; the
        // 300 news request sent from onResponse2 reports nothing.
        switch (request.getMainFlags()) {
            case 188:
                MainActivity activity = (MainActivity) getActivity();
                int lang = activity.getSetting().getIntExtra("language", 0);
                activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(), lang) + "shortsell");
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onResume() {
        super.onResume();

        Request request = getRequest(0);

        MainActivity activity = (MainActivity) getActivity();
        activity.sendRequest(request, this);
        activity.showProgressDialog();

        onRequestPrepared(request);
    }

    @Override
    public void onClick(View v) {
        // Tapping the header of the column already in use resets sorting to 0, the server order;
        // tapping any other header selects it. E.g. with short-sell value (2) active, tapping it
        // again gives 0 and tapping total turnover gives 3.
        int sorting = setting.getIntExtra("short_sell_sorting", 0);

        switch (v.getId()) {
            case R.id.text_view_sort_code:
                if (sorting != 1) {
                    applySorting(1);
                }
                else {
                    applySorting(0);
                }
                break;
            case R.id.text_view_sort_short_sell_value:
                if (sorting != 2) {
                    applySorting(2);
                }
                else {
                    applySorting(0);
                }
                break;
            case R.id.text_view_sort_total_turn:
                if (sorting != 3) {
                    applySorting(3);
                }
                else {
                    applySorting(0);
                }
                break;
            case R.id.text_view_sort_short_sell_pct:
                if (sorting != 4) {
                    applySorting(4);
                }
                else {
                    applySorting(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MainActivity activity = (MainActivity) getActivity();
        // Header rows come before the adapter's items, so their count is subtracted; a negative
        // result means a header was tapped.
        position = position - listView.getHeaderViewsCount();
        if (position >= 0) {
            Object item = stockAdapter.getItem(position);
            // Non-Stock entries such as the last-update row are ignored.
            if (item instanceof Stock) {
                Stock stock = (Stock) item;
                activity.showPage(stock.getIntExtra("code", 0));
            }
        }
    }

    @Override
    public void onResponse2(Response response) {
        super.onResponse2(response);

        MainActivity activity = (MainActivity) getActivity();
        activity.dismissLoadingDialog();

        // A missing status reads as 5, so it is treated as a failure: the refresh indicator stops
        // and nothing else changes.
        if (response.getIntExtra("status", 5) != 0) {
            listView.setRefreshing(false);
            return;
        }

        Request request = (Request) response.getParcelableExtra("request");
        // The request echoed in the reply tells the two data sets apart: 300 is the news-indicator
        // reply, and every other flag is treated as the stock list.
        switch (request.getMainFlags()) {
            case 300:
                ArrayList<News> newsList = response.getParcelableArrayListExtra("body");
                // For each news item the first stock with the same code gets news_indicator copied
                // into has_news; stocks holds the same objects as allStocks, so the visible rows
                // change too.
                for (News news : newsList) {
                    int stockCode = news.getIntExtra("stock_code", 0);
                    int newsIndicator = news.getIntExtra("news_indicator", 0);
                    for (Stock stock : allStocks) {
                        if (stock.getIntExtra("code", 0) == stockCode) {
                            stock.putExtra("has_news", newsIndicator);
                            break;
                        }
                    }
                }

                stockAdapter.notifyDataSetChanged();
                break;
            default:
                ArrayList<Stock> stockList = response.getParcelableArrayListExtra("body");

                // The sectioned adapter is emptied before the new rows and update row go in.
                stockAdapter.clearAll();

                allStocks.clear();
                allStocks.addAll(stockList);

                Header header = response.getParcelableExtra("header");
                stockAdapter.setItemAt(
                        0,
                        getString(R.string.last_update) + ";"
                                + LogonConfig.dateTimeFormat.format(new Date(header.getLongExtra("last_update", 0))));

                // Runs before the code list is built so stocks is again a full copy of allStocks,
                // with the same size used below.
                applySorting(setting.getIntExtra("short_sell_sorting", 0));
                listView.setRefreshing(false);

                // Request news indicators of the listed stocks
                int length = allStocks.size();
                int[] stockCodes = new int[length];
                for (int i = 0; i < length; i++) {
                    // Codes are taken in displayed order, so the news request lists stocks as the
                    // user sees them.
                    stockCodes[i] = stocks.get(i).getIntExtra("code", 0);
                }

                Request optionalRequest = new Request();
                optionalRequest.setAction(logTag);
                optionalRequest.addMainFlags(300);
                optionalRequest.putExtra("language", setting.getIntExtra("language", 0));
                optionalRequest.putExtra("code_list", stockCodes);

                // The reply comes back to this same onResponse2 and goes through the 300 branch.
                activity.sendRequest(optionalRequest, this);
                break;
        }
    }

    /**
     * Set sorting tag, change background of text view, sort list and refresh list view.
     *
     * @param sorting
     *            tag of sorting
     */
    private void applySorting(int sorting) {
        // All four headers are cleared first so at most one stays selected after the switch.
        sortCodeView.setSelected(false);
        sortShortSellValueView.setSelected(false);
        sortTotalTurnView.setSelected(false);
        sortShortSellPctView.setSelected(false);

        // Reset text shadow to the theme colour
        if (AppUtils.marketType != 2
                && AppUtils.marketType != 3) {
            ((TextView) sortCodeView).setShadowLayer(1, 1, 1,
                    getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
            ((TextView) sortShortSellValueView).setShadowLayer(1, 1, 1,
                    getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
            ((TextView) sortTotalTurnView).setShadowLayer(1, 1, 1,
                    getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
            ((TextView) sortShortSellPctView).setShadowLayer(1, 1, 1,
                    getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
        }

        switch (sorting) {
        // Set background if selected
        case 1:
            sortCodeView.setSelected(true);
            if (AppUtils.marketType != 2
                    && AppUtils.marketType != 3) {
                ((TextView) sortCodeView).setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
            }

            // Code sorts ascending with key type 0; the three value columns sort descending with
            // key type 1, so the largest figure comes first.
            stockComparator.setAscending(true);
            stockComparator.setSortKey("code", 0);
            break;
        case 2:
            sortShortSellValueView.setSelected(true);
            if (AppUtils.marketType != 2
                    && AppUtils.marketType != 3) {
                ((TextView) sortShortSellValueView).setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
            }

            stockComparator.setAscending(false);
            stockComparator.setSortKey("short_sell", 1);
            break;
        case 3:
            sortTotalTurnView.setSelected(true);
            if (AppUtils.marketType != 2
                    && AppUtils.marketType != 3) {
                ((TextView) sortTotalTurnView).setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
            }

            stockComparator.setAscending(false);
            stockComparator.setSortKey("total_turn", 1);
            break;
        case 4:
            sortShortSellPctView.setSelected(true);
            if (AppUtils.marketType != 2
                    && AppUtils.marketType != 3) {
                ((TextView) sortShortSellPctView).setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
            }

            stockComparator.setAscending(false);
            stockComparator.setSortKey("short_sell_pct", 1);
            break;
        default:
            break;
        }

        // Stored before the list is rebuilt, so the next stock reply reapplies the same column.
        setting.putExtra("short_sell_sorting", sorting);
        PreferenceStore.saveSortingSettings(getActivity(), setting);
        stocks.clear();
        stocks.addAll(allStocks);

        // Sorting 0 leaves the copy in server order.
        if (sorting > 0) {
            Collections.sort(stocks, stockComparator);
        }
        stockAdapter.notifyDataSetChanged();
    }
}
