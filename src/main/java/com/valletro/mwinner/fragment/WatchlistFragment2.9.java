package com.valletro.mwinner.fragment;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.CodeListLoader;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.mwinner.view.TouchInterceptor;

import app.adapter.LatestSearchStockAdapter;
import app.adapter.SectionedListAdapter;
import adapter.SortableListAdapter;
import app.adapter.StockListAdapter;
import app.common.LogonConfig;
import data.DataLoader;
import navigation.ActivityNavigator;
import sort.StockComparator;
import app.theme.ThemeResourceSets;
import util.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Stock list page.
 */
public class WatchlistFragment2 extends BaseDataFragment implements AdapterView.OnItemClickListener,
        SortableListAdapter.OnSortChangeListener, View.OnClickListener, AbsListView.OnScrollListener,
        DataLoader.OnDataLoadListener, TouchInterceptor.DragListener, AdapterView.OnItemLongClickListener {

    private SectionedListAdapter<Stock, Object> stockAdapter2;
    private BounceListView listView2;
    private View emptyView;
    private TextView detailText;
    private TextView countText;
    private Button actionButton;
    private View priceBarView;
    private Button codeButton;
    private TextView codeText;

    private TextView nameText;
    private TextView changeDisplayView;
    private TextView changeView;
    private TextView changeLabel;
    private TextView changeHeader2;

    private View headerView2;
    private TextView relatedCodeLabel;

    /**
     * Holds placeholder stocks by code, with SZ codes negative.
     */
    private SparseArray<Stock> stockCache = new SparseArray<>();

    private boolean autoUpdate = false;
    private boolean autoSelect = false;

    private boolean isTradingEnabled = false;
    private boolean isSelected = false;
    private int issuerIndex = 0;

    private CodeListLoader bannerRefresher;

    private ArrayList<String> stockCodes;
    private ArrayList<Object> codeList;
    private StockComparator sortComparator;

    HashMap<Integer, WebView> bannerViews = new HashMap<>();
    private int relatedCode;
    private boolean hasResult;
    private Setting settings;

    private int pageType;
    private int[] categoryIndexes;

    private int scrollPosition;

    /**
     * displayedStocks holds the display order. stockList keeps the order as received, except for
     * flag 512, where it is sorted in place.
     */
    private List<Stock> displayedStocks;
    private ArrayList<Stock> stockList;
    private ArrayList<Pair<Integer, String>> choices;
    /**
     * Set once checkWatchlistIssuer has decided about the banner; while it is true, later checks
     * return early.
     */
    private boolean sortChanged = false;

    @Override
    public void onResponse2(Response response) {
        MainActivity activity = (MainActivity) getFragmentActivity();
        activity.dismissLoadingDialog();

        Request request = (Request) response.getParcelableExtra("request");
        // A missing status defaults to 5, so it counts as a failure. Failed 300 and 504 requests
        // leave the list as it is. A failed 348 on pages 17 and 16 reloads the related code
        // instead of clearing the list.
        if (response.getIntExtra("status", 5) != 0) {
            if (request.getMainFlags() != 300 && request.getMainFlags() != 504) {
                if (request.getMainFlags() == 348) {
                    if (pageType == 17 || pageType == 16) {
                        onSelect(relatedCode);
                        return;
                    }
                }
                stockAdapter2.clearAll();
                stockList.clear();
                stockAdapter2.notifyDataSetChanged();
                listView2.setRefreshing(false);
            }
            return;
        }
        // The base handler runs only for successful responses.
        super.onResponse2(response);

        Header header = (Header) response.getParcelableExtra("header");
        String updateDateTime = "";

        switch (request.getMainFlags()) {

            case 56:
            case 64:
            case 72:
            case 104:
            case 168:
            case 172:
            case 176:
            case 316:
            case 336:
            case 400:
            case 544: {
                if (pageType == 76) {
                    ArrayList<Parcelable> body = response.getParcelableArrayListExtra("body");
                    stockAdapter2.clearAll();
                    this.stockList.clear();
                    ArrayList<Stock> orderedList = new ArrayList<>();
                    ArrayList<Integer> savedList = settings.getIntegerArrayListExtra("latest_search_sh");
                    // The saved search order decides the row order, and each saved code takes the
                    // first body entry that matches it. The saved list must exist, because a null
                    // list throws here.
                    for (Integer latestSearch : savedList) {
                        boolean found = false;
                        int s = body.size();
                        for (int i = 0; i < s; i++) {
                            Stock stock = (Stock) body.get(i);
                            int code = stock.getIntExtra("code", 0);
                            // Shenzhen codes are kept negated
                            if (stock.getStringExtra("exchange") != null && stock.getStringExtra("exchange").contains("SZ")) {
                                code *= -1;
                            }
                            if (latestSearch == code) {
                                found = true;
                                orderedList.add(stock);
                                break;
                            }
                        }

                        if (!found) {
                            Stock stock = stockCache.get(latestSearch);
                            if (stock == null) {
                                stock = new Stock();
                                stock.putExtra("code", latestSearch);
                                stock.putExtra("desp", "");
                                // The exchange of a placeholder is read from the code: negative
                                // codes are SZ, and other codes are SH or HK according to
                                // AppUtils.isInvalidVolume.
                                stock.putExtra("exchange", (latestSearch < 0) ? "SZ" : AppUtils.isInvalidVolume(latestSearch) ? "SH" : "HK");
                                stockCache.put(latestSearch, stock);
                            }
                            orderedList.add(stock);
                        }
                    }

                    this.stockList.addAll(orderedList);

                    // orderedList is sorted only after its saved order has been copied into
                    // stockList. stockList keeps the saved order, and only displayedStocks gets
                    // the sorted order.
                    if (settings.getIntExtra(getSortingPrefKey(), 0) != 0) {
                        Collections.sort(orderedList, sortComparator);
                    }

                    displayedStocks.addAll(orderedList);
                    SpannableString items[] = new SpannableString[1];
                    String msg = getString(R.string.real_time_conditional);
                    // The message must contain "{1}". The three characters of that placeholder are
                    // replaced by the delay icon, and indexOf returning -1 would make setSpan
                    // throw.
                    int startIndex = msg.indexOf("{1}");
                    Drawable d = ActivityNavigator.getDrawable(getFragmentActivity(), ThemeResourceSets.delayIcons[AppUtils.marketType]);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    ImageSpan imageSpan = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
                    items[0] = new SpannableString(msg);
                    items[0].setSpan(imageSpan, startIndex, startIndex + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    stockAdapter2.setItemAt(0, (Object[]) items);
                    long date = header.getLongExtra("last_update", 0L);
                    if (date != 0L) {
                        Date updateDate = new Date(date);
                        updateDateTime = LogonConfig.dateTimeSlashFormat.format(updateDate);
                    }
                    String headerText = getString(R.string.real_time_request);
                    stockAdapter2.setItemAt(0, headerText + ";" + updateDateTime + buildTradeHeader());
                    listView2.setRefreshing(false);
                } else if (pageType == 125) {
                    ArrayList<Parcelable> body = response.getParcelableArrayListExtra("body");
                    stockAdapter2.clearAll();
                    this.stockList.clear();
                    ArrayList<Stock> orderedList = new ArrayList<>();
                    ArrayList<String> savedList = settings.getStringArrayListExtra("us_latest_search");
                    for (String latestSearch : savedList) {
                        boolean found = false;
                        for (int i = 0, s = body.size(); i < s; i++) {
                            Stock stock = (Stock) body.get(i);
                            // Matching is by prefix, so a saved string matches the first body code
                            // that starts with it.
                            if (stock.getStringExtra("code") != null && stock.getStringExtra("code").startsWith(latestSearch)) {
                                found = true;
                                orderedList.add(stock);
                                break;
                            }
                        }
                        if (!found) {
                            // US placeholders are not cached; a new object is built on every
                            // response.
                            Stock stock = new Stock();
                            stock.putExtra("code", latestSearch);
                            stock.putExtra("stock_code_type", 1);
                            stock.putExtra("desp", "");
                            stock.putExtra("exchange", "US");
                            orderedList.add(stock);
                        }
                    }

                    this.stockList.addAll(orderedList);

                    if (settings.getIntExtra(getSortingPrefKey(), 0) != 0) {
                        Collections.sort(orderedList, sortComparator);
                    }

                    displayedStocks.addAll(orderedList);

                    stockAdapter2.setItemAt(0, getString(R.string.delay_15_mins) + ";" + LogonConfig.dateTimeFormat.format(new Date(header.getLongExtra("last_update", 0L))) + buildTradeHeader());

                    listView2.setRefreshing(false);
                } else {
                    ArrayList<Stock> body = response.getParcelableArrayListExtra("body");
                    stockAdapter2.clearAll();
                    this.stockList.clear();
                    this.stockList.addAll(body);

                    if (pageType != 9
                            && pageType != 78
                            && pageType != 87
                            && pageType != 108
                            && pageType != 107
                            && settings.getIntExtra(getSortingPrefKey(), 0) != 0) {
                        int limit = body.size();
                        // only the first 20 rows are real-time; sort them apart from the rest
                        if (request.getIntExtra("quality", 2) == 1) {
                            limit = Math.min(20, limit);
                        }
                        // With quality 1 the two parts are sorted separately, so real-time rows
                        // always stay above delayed ones. Example: 35 stocks give rows 0-19 and
                        // 20-34, each sorted on its own. A missing quality defaults to 2, which
                        // sorts the whole list as one part.
                        ArrayList<Stock> leftSublist = new ArrayList<>(body.subList(0, limit));
                        Collections.sort(leftSublist, sortComparator);
                        ArrayList<Stock> rightSublist = null;
                        if (limit < body.size()) {
                            rightSublist = new ArrayList<>(body.subList(limit, body.size()));
                            Collections.sort(rightSublist, sortComparator);
                        }
                        body.clear();
                        body.addAll(leftSublist);
                        if (rightSublist != null) {
                            body.addAll(rightSublist);
                        }
                    }

                    displayedStocks.addAll(body);
                    listView2.setRefreshing(false);

                    switch (pageType) {
                        case 76:
                        case 80:
                            stockAdapter2.setItemAt(0, getString(R.string.allow_20_realtime_quote));
                            break;

                        case 78:
                        case 87:
                        case 107:
                        case 108:
                            // categoryIndexes[0] chooses the header, and values other than 0 to 3
                            // leave the header unchanged.
                            switch (categoryIndexes[0]) {

                                case 0:
                                    stockAdapter2.setItemAt(0, getString(R.string.sh_hk_h_tradable_stock_header));
                                    break;

                                case 1:
                                    stockAdapter2.setItemAt(0, getString(R.string.sh_hk_tradable_stock_header));
                                    break;

                                case 2:
                                    stockAdapter2.setItemAt(0, getString(R.string.sz_hk_h_tradable_stock_header));
                                    break;

                                case 3:
                                    stockAdapter2.setItemAt(0, getString(R.string.sz_hk_tradable_stock_header));
                                    break;

                                default:
                                    break;
                            }
                            break;

                        default:
                            break;
                    }

                    long date = header.getLongExtra("last_update", 0L);
                    if (date != 0L) {
                        Date updateDate = new Date(date);
                        updateDateTime = LogonConfig.dateTimeSlashFormat.format(updateDate);
                    }
                    // A missing quality defaults to -1, which leaves header row 0 as set above.
                    switch (request.getIntExtra("quality", -1)) {
                        case 0:
                            stockAdapter2.setItemAt(0, (autoUpdate ? getString(R.string.auto_update_streaming) + "; " + buildTradeHeader() : getString(R.string.real_time_request) + ";" + updateDateTime + buildTradeHeader()));
                            break;

                        case 1:
                            stockAdapter2.setItemAt(0, (autoUpdate ? getString(R.string.auto_update_streaming) + "; " + buildTradeHeader() : getString(displayedStocks.size() > 20 ? R.string.real_time_1_20 : R.string.real_time_request) + ";" + updateDateTime + buildTradeHeader()));
                            if (displayedStocks.size() > 20) {
                                long date0 = header.getLongExtra("last_update1", header.getLongExtra("last_update", 0L));
                                // The second header marks row 20 as the start of the delayed rows.
                                // It uses last_update1 when present and otherwise last_update.
                                stockAdapter2.setItemAt(20, getString(R.string.delay_15_mins) + ";" + LogonConfig.dateTimeSlashFormat.format(new Date(date0)));
                            }
                            break;

                        case 2:
                            stockAdapter2.setItemAt(0, getString(R.string.delay_15_mins) + ";" + updateDateTime + buildTradeHeader());
                            break;

                        default:
                            break;
                    }
                }

                // Pages 17 and 16 leave the case here. They skip the trading request, the
                // empty-view update and the related-code request, but the common steps after the
                // switch still run.
                if (pageType != 17 && pageType != 16) {
                    if (pageType != 100
                            && pageType != 125
                            && pageType != 78
                            && pageType != 87
                            && pageType != 107
                            && pageType != 108
                            && pageType != 10
                            && (!autoUpdate || isTradingEnabled || pageType == 9)) {
                        // isTradingEnabled is a one-shot flag. It forces a single trading request
                        // during auto-update and is cleared as soon as that request is built.
                        isTradingEnabled = false;

                        // The current request id is saved before getRequest(8) and selected again
                        // afterwards, so the one-off request does not replace the page's own
                        // request.
                        int previousRequestCode = getCurrentRequestId();
                        Request tradingRequest = getRequest(8);

                        int size = stockList.size();
                        int codes[] = new int[size];
                        for (int i = 0; i < size; i++) {
                            // The codes sent use the same negated form for SZ as the saved
                            // searches.
                            codes[i] = stockList.get(i).getIntExtra("code", 0);
                            if (stockList.get(i).getStringExtra("exchange") != null && stockList.get(i).getStringExtra("exchange").contains("SZ")) {
                                codes[i] *= -1;
                            }
                        }

                        tradingRequest.putExtra("code_list", codes);

                        activity.sendRequest(tradingRequest, this);

                        getRequest(previousRequestCode);
                    }
                    break;
                }

                checkWatchlistIssuer();

                // The empty view follows the raw response body, not the list after placeholders
                // are added.
                if (response.getParcelableArrayListExtra("body").isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                int relatedId = request.getIntExtra("related_id", 0);
                Request infoRequest;
                if (relatedId < 110000) {
                    infoRequest = getRequest(6);
                    ArrayList<Integer> relatedCodes = new ArrayList<>();
                    relatedCodes.add(Integer.valueOf(relatedId));
                    infoRequest.putExtra("code_list", relatedCodes);
                } else {
                    infoRequest = getRequest(7);
                    ArrayList<Integer> relatedCodes = new ArrayList<>();
                    relatedCodes.add(Integer.valueOf(relatedId));
                    infoRequest.putExtra("code_list", relatedCodes);
                }
                // Users without full access ask for quality 1, and other users ask for quality 0.
                infoRequest.putExtra("quality", !((MainActivity) getFragmentActivity()).hasFullAccess() ? 1 : 0);

                ((MainActivity) getFragmentActivity()).sendRequest(infoRequest, this);

                // Selects request 5 again after the related-code request has been sent.
                getRequest(5);
                break;
            }

            case 136:
            case 508: {
                ArrayList<Stock> body = response.getParcelableArrayListExtra("body");
                if (pageType == 1 || pageType == 76) {
                    ArrayList<Integer> stocks;
                    if (pageType == 76) {
                        // Each saved code is compared with the body entry at the same index, and a
                        // placeholder is inserted wherever they differ, so the body must arrive in
                        // saved order with entries only missing, never reordered. Example: saved
                        // [1, 2, 3] and body [1, 3] give a mismatch at index 1, 2 is inserted, and
                        // index 2 then matches.
                        stocks = settings.getIntegerArrayListExtra("latest_search_sh");
                    } else {
                        stocks = settings.getIntegerArrayListExtra("latest_search");
                    }
                    // fill the gaps with placeholder stocks so the saved order is kept
                    for (int i = 0; i < stocks.size(); i++) {
                        if (i < body.size()
                                && body.get(i).getIntExtra("code", 0) == stocks.get(i)) {
                            continue;
                        } else {
                            // Placeholders are cached by code, so repeated responses reuse the
                            // same Stock object instead of creating a new one each time.
                            Stock stock = stockCache.get(stocks.get(i));
                            if (stock == null) {
                                stock = new Stock();
                                stock.putExtra("code", stocks.get(i));
                                stock.putExtra("desp", "");
                                stockCache.put(stocks.get(i), stock);
                            }
                            body.add(i, stock);
                        }
                    }

                }

                stockAdapter2.clearAll();
                this.stockList.clear();
                this.stockList.addAll(body);

                int sortOrder = settings.getIntExtra(getSortingPrefKey(), 0);
                if (sortOrder != 0) {
                    int limit = body.size();
                    if (request.getIntExtra("quality", 2) == 1) {
                        limit = Math.min(20, limit);
                    }
                    ArrayList<Stock> tempStockList1 = new ArrayList<>(body.subList(0, limit));
                    Collections.sort(tempStockList1, sortComparator);
                    ArrayList<Stock> tempStockList2 = null;
                    if (limit < body.size()) {
                        tempStockList2 = new ArrayList<>(body.subList(limit, body.size()));
                        Collections.sort(tempStockList2, sortComparator);
                    }
                    body.clear();
                    body.addAll(tempStockList1);
                    if ( tempStockList2 != null ) {
                        body.addAll( tempStockList2 );
                    }

                }

                AppUtils.logMessage(logTag, "onreponse mOrderedListStock size:" + displayedStocks.size());
                displayedStocks.addAll(body);
                for (int i = 0; i < displayedStocks.size(); i++) {
                    AppUtils.logMessage(logTag, "onresponse checkWatchlistIssuer :" + displayedStocks.get(i).getIntExtra("code", 0));
                }

                checkWatchlistIssuer();
                listView2.setRefreshing(false);

                switch (request.getIntExtra("quality", -1)) {
                    case 0: {
                        String text = autoUpdate ? getString(R.string.auto_update_streaming) : getString(R.string.real_time_request);
                        if (!autoUpdate) {
                            long date0 = header.getLongExtra("last_update", 0L);
                            if (date0 != 0L) {
                                Date updateDate = new Date(date0);
                                updateDateTime = LogonConfig.dateTimeFormat.format(updateDate);
                            }
                        }
                        stockAdapter2.setItemAt(0, text + ";" + updateDateTime + buildTradeHeader());
                        break;
                    }

                    case 1: {
                        String text = autoUpdate ? getString(R.string.auto_update_streaming) : (displayedStocks.size() > 20 ? getString(R.string.real_time_1_20) : getString(R.string.real_time));
                        String date = !autoUpdate ? LogonConfig.dateTimeFormat.format(new Date(header.getLongExtra("last_update", 0L))) + getString(R.string.delay_remark) : updateDateTime;

                        stockAdapter2.setItemAt(0, text + ";" + date + buildTradeHeader());
                        if (displayedStocks.size() > 20) {
                            long date0 = header.getLongExtra("last_update1", header.getLongExtra("last_update", 0L));
                            // The delayed-section header is shifted by the number of banner rows.
                            // With one banner in bannerViews it lands at position 21 instead of
                            // 20.
                            stockAdapter2.setItemAt(bannerViews.size() + 20, getString(R.string.delay_15_mins) + ";" + LogonConfig.dateTimeSlashFormat.format(new Date(date0)));
                        }
                        break;
                    }

                    case 2:
                        stockAdapter2.setItemAt(0, getString(R.string.delay_15_mins) + ";" + LogonConfig.dateTimeFormat.format(new Date(header.getLongExtra("last_update", 0L))) + buildTradeHeader());
                        break;

                    default:
                        break;
                }

                // During auto-update the trading request is sent only when isTradingEnabled was
                // set beforehand.
                if (autoUpdate && !isTradingEnabled) {
                    break;
                }

                isTradingEnabled = false;
                Request tradingRequest = getRequest(8);

                int size = codeList.size();
                int codes[] = new int[size];
                for (int i = 0; i < size; i++) {
                    // Every entry of codeList must be a non-null Integer. Any other entry makes
                    // this cast throw.
                    codes[i] = (Integer) codeList.get(i);
                }
                tradingRequest.putExtra("code_list", codes);

                activity.sendRequest(tradingRequest, this);

                // The request selected afterwards depends on the flag: 0 after 136, and 19 after
                // 508.
                getRequest(request.getMainFlags() == 136 ? 0 : 19);

                break;
            }

            case 164:
            case 184: {
                // The body must hold at least one stock, because get(0) throws on an empty list.
                Stock stock0 = (Stock) response.getParcelableArrayListExtra("body").get(0);

                // The suspension dialog and the related-code label are handled only until the
                // first matching response sets hasResult.
                if (!hasResult && stock0.hasExtra("suspense")
                        && stock0.getStringExtra("suspense").equals("Y")) {
                    alertDialog = AppUtils.createSimpleDialog(activity, getResources().getString(R.string.suspension),
                            getResources().getString(R.string.ok), null);
                    alertDialog.show();
                }
                int c = stock0.getIntExtra("code", 0);
                if (!hasResult && c == settings.getIntExtra(pageType == 17 ? "related_cbbc_stock_code" : "related_warrant_stock_code", 1)) {
                    AppUtils.logMessage(logTag, "code: " + c);
                    if (relatedCodeLabel != null) {
                        if (c != 0 && c < 100000) {
                            relatedCodeLabel.setText(AppUtils.formatFixed(c, 5, false));
                        } else {
                            relatedCodeLabel.setText(R.string.related_warrants_cbbcs_code);
                        }
                    }

                    relatedCode = c;
                    hasResult = true;
                }
                if (nameText != null) {
                    nameText.setText(LogonConfig.dateTimeSlashFormat.format(new Date(header.getLongExtra("last_update", 0L))));
                }

                if (codeText != null) {
                    codeText.setText(stock0.getStringExtra("desp"));
                }

                if (changeDisplayView != null) {
                    // A zero last price forces change and percentage change to zero. The arrow
                    // resource then becomes 0, which removes the price bar background, and the
                    // colors show no direction.
                    if (stock0.getFloatExtra("last", 0.0F) == 0.0F) {
                        stock0.putExtra("change", 0.0);
                        stock0.putExtra("pct_change", 0.0);
                    }
                    changeDisplayView.setText(AppUtils.formatWithSuffix(stock0.getFloatExtra("last", 0.0F), -1, true, ""));

                    changeView.setText(AppUtils.formatSigned(stock0.getFloatExtra("change", 0.0F), true, 2));
                    // The percentage is shown without its sign; the direction comes from the arrow
                    // and the colors.
                    changeLabel.setText("(" + AppUtils.formatSigned(Math.abs(stock0.getFloatExtra("pct_change", 0.0F)), false, 2) + "%)");

                    // Which arrow set is used depends on whether AppUtils.colorSign is 1.
                    int res = stock0.getFloatExtra("change", 0.0F) > 0.0F ? (AppUtils.colorSign == 1 ? ThemeResourceSets.quoteArrowGreenUpIcons[AppUtils.marketType] : ThemeResourceSets.quoteArrowRedDownUpIcons[AppUtils.marketType]) : (stock0.getFloatExtra("change", 0.0F) < 0.0F ? (AppUtils.colorSign == 1 ? ThemeResourceSets.quoteArrowRedDownIcons[AppUtils.marketType] : ThemeResourceSets.quoteArrowGreenDownIcons[AppUtils.marketType]) : 0);

                    AppUtils.setChangeColor(getResources(), changeDisplayView, stock0.getFloatExtra("change", 0.0F));
                    AppUtils.setChangeColor(getResources(), changeView, stock0.getFloatExtra("change", 0.0F));
                    AppUtils.setChangeColor(getResources(), changeLabel, stock0.getFloatExtra("change", 0.0F));

                    priceBarView.setBackgroundResource(res);
                }
                break;
            }

            case 300: {
                ArrayList<Parcelable> news_body = response.getParcelableArrayListExtra("body");
                for (Parcelable parcelable : news_body) {
                    News news = (News) parcelable;
                    for (Stock stock_1 : this.displayedStocks) {
                        int code = stock_1.getIntExtra("code", 0);
                        // Only positive SZ codes are negated here, and the exchange must equal
                        // "SZ", ignoring case. Only the first matching stock is updated for each
                        // news item.
                        if (stock_1.hasExtra("exchange") && "SZ".equalsIgnoreCase(stock_1.getStringExtra("exchange")) && code > 0) {
                            code *= -1;
                        }
                        if (news.getIntExtra("stock_code", 0)
                                == code) {
                            // A zero news indicator leaves any earlier has_news value in place,
                            // while is_ex_date is always overwritten.
                            if (news.getIntExtra("news_indicator", 0) != 0) {
                                stock_1.putExtra("has_news", news.getIntExtra("news_indicator", 0));
                            }
                            stock_1.putExtra("is_ex_date", news.getBooleanExtra("is_ex_date", false));
                            break;
                        }
                    }
                }
                break;
            }

            case 320: {
                ArrayList<Parcelable> body0 = response.getParcelableArrayListExtra("body");
                ArrayList<Integer> codes = new ArrayList<Integer>();
                for (Parcelable parcelable : body0) {
                    // A stock with no code is sent as -1.
                    codes.add(Integer.valueOf(((Stock) parcelable).getIntExtra("code", -1)));
                }
                Request request2 = getRequest(10);
                request2.putExtra("code_list", codes);
                ((MainActivity) getFragmentActivity()).sendRequest(request2, this);
                ((MainActivity) getFragmentActivity()).showProgressDialog();
                break;
            }

            case 348: {
                ArrayList<Parcelable> body1 = response.getParcelableArrayListExtra("body");
                if (body1.size() > 0) {
                    Stock stock1 = (Stock) body1.get(0);

                    if (!hasResult && stock1.hasExtra("suspense")
                            && stock1.getStringExtra("suspense").equals("Y")) {
                        alertDialog = AppUtils.createSimpleDialog(activity, getResources().getString(R.string.suspension),
                                getResources().getString(R.string.ok), null);
                        alertDialog.show();
                    }

                    int c = stock1.getIntExtra("code", 0);
                    if (!hasResult && c == settings.getIntExtra(pageType == 17 ? "related_cbbc_stock_code" : "related_warrant_stock_code", 1)) {
                        AppUtils.logMessage(logTag, "code: " + c);
                        if (relatedCodeLabel != null) {
                            if (c != 0 && c < 100000) {
                                relatedCodeLabel.setText(AppUtils.formatFixed(c, 5, false));
                            } else {
                                relatedCodeLabel.setText(R.string.related_warrants_cbbcs_code);
                            }
                        }

                        relatedCode = c;
                        hasResult = true;
                    }
                    if (nameText != null) {
                        nameText.setText(LogonConfig.dateTimeSlashFormat.format(new Date(header.getLongExtra("last_update", 0L))));
                    }

                    if (codeText != null) {
                        codeText.setText(stock1.getStringExtra("desp"));
                    }

                    if (changeDisplayView != null) {
                        if (stock1.getFloatExtra("last", 0.0F) == 0.0F) {
                            stock1.putExtra("change", 0.0);
                            stock1.putExtra("pct_change", 0.0);
                        }

                        changeDisplayView.setText(AppUtils.formatWithSuffix(stock1.getFloatExtra("last", 0.0F), -1, true, ""));

                        changeView.setText(AppUtils.formatSigned(stock1.getFloatExtra("change", 0.0F), true, 2));
                        changeLabel.setText("(" + AppUtils.formatSigned(Math.abs(stock1.getFloatExtra("pct_change", 0.0F)), false, 2) + "%)");

                        int res = stock1.getFloatExtra("change", 0.0F) > 0.0F ? (AppUtils.colorSign == 1 ? ThemeResourceSets.quoteArrowGreenUpIcons[AppUtils.marketType] : ThemeResourceSets.quoteArrowRedDownUpIcons[AppUtils.marketType]) : (stock1.getFloatExtra("change", 0.0F) < 0.0F ? (AppUtils.colorSign == 1 ? ThemeResourceSets.quoteArrowRedDownIcons[AppUtils.marketType] : ThemeResourceSets.quoteArrowGreenDownIcons[AppUtils.marketType]) : 0);

                        AppUtils.setChangeColor(getResources(), changeDisplayView, stock1.getFloatExtra("change", 0.0F));
                        AppUtils.setChangeColor(getResources(), changeView, stock1.getFloatExtra("change", 0.0F));
                        AppUtils.setChangeColor(getResources(), changeLabel, stock1.getFloatExtra("change", 0.0F));

                        priceBarView.setBackgroundResource(res);
                    }
                }
                break;
            }

            case 480:
            case 484:
            case 488:
                requestCodeQuotes(stockCodes = response.getStringArrayListExtra("body"));
                break;

            case 504: {
                // The choice list is created on first use and rebuilt on every response. Entries
                // that are not Stock are skipped.
                if (choices == null) {
                    choices = ListUtils.createList();
                }
                choices.clear();

                int selectedCode = settings.getIntExtra(pageType == 16 ? "related_warrant_stock_code"
                        : "related_cbbc_stock_code",
                        0);
                ArrayList<Parcelable> body2 = response.getParcelableArrayListExtra("body");
                for (Parcelable parcelable : body2) {
                    if (parcelable instanceof Stock) {
                        Stock item = (Stock) parcelable;
                        Pair<Integer, String> choice = new Pair<Integer, String>(item.getIntExtra("code", 0), item.getStringExtra("desp"));
                        choices.add(choice);
                        // The button text changes only when a choice matches the saved code;
                        // otherwise it keeps its previous text.
                        if (selectedCode == choice.first) {
                            codeButton.setText(choice.second);
                        }
                    }
                }
                break;
            }

            case 512: {
                boolean isAutoUpdate = false;
                // Pages 126 and 127 always use the streaming header, whatever the request quality.
                switch (pageType) {
                    case 126:
                        activity.setPageTitle(R.string.page_title_us_china_concept);
                        isAutoUpdate = true;
                        break;
                    case 127:
                        activity.setPageTitle(R.string.page_title_us_most_viewed_stock);
                        isAutoUpdate = true;
                        break;
                    default:
                        break;
                }
                ArrayList<Stock> body = response.getParcelableArrayListExtra("body");
                stockAdapter2.clearAll();
                stockList.clear();
                stockList.addAll(body);

                if (settings.getIntExtra(getSortingPrefKey(), 0) != 0) {
                    // Unlike the other branches, this one sorts stockList itself and sorts the
                    // whole list without the split at 20.
                    Collections.sort(stockList, sortComparator);
                }

                displayedStocks.addAll(stockList);
                if (!isAutoUpdate) {
                    // The update time comes from the first stock rather than from the response
                    // header. An empty list leaves the time blank.
                    long date = displayedStocks.isEmpty() ? 0L : displayedStocks.get(0).getLongExtra("last_update", 0L);
                    if (date != 0L) {
                        Date updateDate = new Date(date);
                        updateDateTime = LogonConfig.dateTimeSlashFormat.format( updateDate );
                    }

                    switch (request.getIntExtra("quality", -1)) {
                        case 0:
                            stockAdapter2.setItemAt(0, (autoUpdate ? getString(R.string.auto_update_streaming) + "; " + buildTradeHeader() : getString(R.string.real_time_request) + ";" + updateDateTime + buildTradeHeader()));
                            break;

                        case 1:
                            stockAdapter2.setItemAt(0, (autoUpdate ? getString(R.string.auto_update_streaming) + "; " + buildTradeHeader() : getString(displayedStocks.size() > 20 ? R.string.real_time_1_20 : R.string.real_time_request) + ";" + updateDateTime + buildTradeHeader()));
                            if (displayedStocks.size() > 20) {
                                long date1 = header.getLongExtra("last_update1", header.getLongExtra("last_update", 0L));
                                stockAdapter2.setItemAt(20, getString(R.string.delay_15_mins) + ";" + LogonConfig.dateTimeSlashFormat.format(new Date(date1)));
                            }
                            break;

                        case 2:
                            stockAdapter2.setItemAt(0, getString(R.string.delay_15_mins) + ";" + updateDateTime + buildTradeHeader());
                            break;
                        default:
                            break;
                    }
                } else {
                    // A stock with no last_update falls back to the current server time.
                    stockAdapter2.setItemAt(0, getString(R.string.auto_update_streaming) + ";" + (displayedStocks.isEmpty() ? updateDateTime : formatTime(displayedStocks.get(0).getLongExtra("last_update", AppUtils.getServerTime()))) + buildTradeHeader());
                }
                listView2.setRefreshing(false);
                // A banner refresh is started only while the refresher is not already busy.
                if (bannerRefresher != null && !bannerRefresher.isBusy()) {
                    bannerRefresher.requestRefresh(refreshListener);
                }
                break;
            }

            default:
                break;
        }
        addExchangeRateViews();

        // isSelected is a one-shot flag. Only the first non-banner stock is expanded, and the
        // scroll is posted so it runs after the list has taken the new data.
        if( isSelected ) {
            isSelected = false;
            // expand the first stock row that is not a banner
            for( int i = 0; i < stockAdapter2.getCount(); i++ ) {
                Object stock = stockAdapter2.getItem(i);
                if( stock instanceof Stock ) {
                    if( ! ((Stock)stock).getBooleanExtra("is_banner", false) ) {
                        ((Stock)stock).putExtra("item_expand", true);
                        break;
                    }
                }
            }
            listView2.post( ()->scrollToTop() );
        }
        // The adapter may be wrapped, possibly more than once, so the wrappers are peeled off to
        // reach the adapter underneath.
        ListAdapter wrappedAdapter = stockAdapter2;
        while ( wrappedAdapter instanceof WrapperListAdapter )
            wrappedAdapter = ((WrapperListAdapter)wrappedAdapter).getWrappedAdapter();
        if( wrappedAdapter instanceof LatestSearchStockAdapter ) {
            ((LatestSearchStockAdapter)wrappedAdapter).setTradeOptions(canUseWatchlist() && autoSelect, getMarketTag());

        }
        stockAdapter2.notifyDataSetChanged();

        // Half a second later, an idle scroll state (0) is replayed on the list, so the idle
        // handling runs for the rows now shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onScrollStateChanged(getWarrantList(WatchlistFragment2.this), 0 );
            }
        }, 500L);
    }

    /**
     * The banner is considered only on pages 1, 17 and 16 and only for users without full access.
     * sortChanged marks that a decision has been made, and later calls return early until it is
     * reset.
     */
    public void checkWatchlistIssuer() {
        final MainActivity activity = (MainActivity) getFragmentActivity();

        if (activity == null
                || (pageType != 1
                && pageType != 17
                && pageType != 16)) {
            return;
        }

        if (activity.hasFullAccess()) {
            return;
        }
        AppUtils.logMessage(logTag, "checkWatchlistIssuer mWatchlistBannerChecked:" + sortChanged);
        AppUtils.logMessage(
                logTag,
                "checkWatchlistIssuer getWatchlistIssuerAdContent(WATCHLIST_ISSUER_ID).length():"
                        + activity.getWatchlistIssuerAdContent(issuerIndex)
                        .length());
        if (sortChanged)
            return;

        // With no content or no visibility value, the banner is given up and the check is not
        // repeated.
        if (activity.getWatchlistIssuerAdContent(issuerIndex).length() == 0
                || "".equals(activity.getWatchlistIssuerAdVisibility(issuerIndex))) {
            sortChanged = true;
            return;
        }

        // the banner is only shown for long content in portrait
        if (!(activity.getWatchlistIssuerAdContent(issuerIndex).length() > 50
                && !activity.hasFullAccess()
                && activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)) {
            return;
        }

        int firstCode =AppUtils.getFirstSpecialCode(this.displayedStocks);
        AppUtils.logMessage(logTag, "checkWatchlistIssuer firstWarrantCBBC:" + firstCode);
        // A result of 0 means no special code was found, so any banner rows are dropped and the
        // check will run again later.
        if (firstCode == 0) {
            bannerViews.clear();
            return;
        }

        // An "INVISIBLE" banner is loaded separately instead of being put into the list.
        if ("INVISIBLE".equals(activity
                .getWatchlistIssuerAdVisibility(issuerIndex))) {
            bannerViews.clear();
            loadIssuerBanner();
            sortChanged = true;
            return;
        }

        WebView banner = activity.getWebView(issuerIndex);
        banner.setWebViewClient(webViewClient);
        // A text zoom of 100 keeps the system font scale from resizing the banner text.
        banner.getSettings().setTextZoom(100);

        // The banner is kept under key 0, so it sits ahead of the stock rows.
        bannerViews.put(0, banner);
        ListAdapter wrappedAdapter = stockAdapter2;
        while ( wrappedAdapter instanceof WrapperListAdapter )
            wrappedAdapter = ((WrapperListAdapter)wrappedAdapter).getWrappedAdapter();
        if( wrappedAdapter instanceof StockListAdapter ) {
            ((StockListAdapter) wrappedAdapter).setBannerViews(bannerViews);
        }
        showWatchlistBanner();
        sortChanged = true;
    }

}
