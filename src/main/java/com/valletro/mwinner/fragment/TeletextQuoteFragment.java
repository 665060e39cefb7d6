package com.valletro.mwinner.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.android.dm.model.User;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.view.BidQueueView;
import com.valletro.mwinner.view.TradeItemView;

import app.adapter.TeletextPagerAdapter;
import app.common.RequestHandler;
import app.fragments.BaseDualPanelFragment;

/**
 * Bid/ask page of the teletext screen (tab 0 of app.fragments.TeletextFragment): the quote, the bid
 * and ask queues and the trade record of one stock, drawn by a two-page TeletextPagerAdapter. The
 * bid/ask feed (feed_message 1) and the transaction feed (3) of the current code are subscribed on
 * resume and dropped (5 and 7) on pause; the replies come back through the teletext screen, which
 * hands them to this page, and the adapter draws them.
 */
public class TeletextQuoteFragment extends BaseDualPanelFragment
        implements BidQueueView.BidQueueListener, TradeItemView.TradeItemViewEventListener {

    private static final int JOB_BID_ASK = 0;
    private static final int JOB_TRANSACTION = 1;
    private static final int JOB_DELETE_BID_ASK = 4;
    private static final int JOB_DELETE_TRANSACTION = 5;

    private final RequestHandler responseListener;

    private Setting setting;
    private User user;
    private TeletextPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    /**
     * The code subscribed now; 1 until the latest search gives another.
     */
    private int currentCode = 1;

    public TeletextQuoteFragment() {
        this(null);
    }

    public TeletextQuoteFragment(RequestHandler requestHandler) {
        responseListener = requestHandler;
    }

    /**
     * The first stock shown is the latest search's HK head (or the code a quote page hands over), as on the other
     * teletext pages; with no history, HK 1 is stored.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        setting = ((MainActivity) getActivity()).getSetting();
        user = ((MainActivity) getActivity()).getCurrentUser();
        currentCode = AppUtils.parseIntSafe(PortfolioManager.getInstance().getDefaultCodeFor(getContext(), StockCodes.Market.HK).replaceAll(".HK", ""));
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teletext_bid_ask, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager_bid_ask);
        return view;
    }

    /**
     * The adapter outlives the view, so a recreated view shows the last stock at once.
     */
    @Override
    protected void onViewCreated(View v) {
        if (pagerAdapter == null) {
            pagerAdapter = new TeletextPagerAdapter(getActivity(), this, this, setting, user, this, null, false);
            // "Upgrade membership" opens the registration page, as the bid/ask page's button does
            pagerAdapter.setUpgradeListener(b -> {
                Bundle bundle = new Bundle();
                bundle.putString("message", AppConstants.REG_URL[setting.getIntExtra("language", 0)]
                        + ("true".equalsIgnoreCase(getString(R.string.is_tablet)) ? "?enableviewport=0" : ""));
                ((MainActivity) getActivity()).onShowFullScreenFragment(52, bundle, R.id.container_landing);
            });
        }
    }

    @Override
    protected void onBindViews(View v) {
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(setting.getIntExtra("teletext_bid_ask_selected_page", 0));
    }

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_network_reconnected")) {
                sendStockRequests(currentCode, JOB_BID_ASK, JOB_TRANSACTION);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        sendStockRequests(currentCode, JOB_BID_ASK, JOB_TRANSACTION);
        // a reconnected stream subscribes the current code again
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(networkReceiver, new IntentFilter("action_network_reconnected"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(networkReceiver);
        sendStockRequests(currentCode, JOB_DELETE_BID_ASK, JOB_DELETE_TRANSACTION);
        super.onPause();
    }

    /**
     * Shows another code, e.g. the underlying of a warrant tapped on the quote page: the current
     * code's feeds are dropped, the trade record is cleared and the new code is subscribed and
     * recorded as the latest search.
     */
    public void searchStockCode(int code) {
        sendStockRequests(currentCode, JOB_DELETE_BID_ASK, JOB_DELETE_TRANSACTION);
        currentCode = code;
        PortfolioManager.getInstance().containsStockId(code);
        PortfolioManager.getInstance().savePortfolio(getContext());
        if (pagerAdapter != null) {
            pagerAdapter.clearTradeRecord();
        }
        sendStockRequests(code, JOB_BID_ASK, JOB_TRANSACTION);
    }

    private void sendStockRequests(int code, int quoteJob, int transactionJob) {
        if (getActivity() == null) {
            return;
        }
        RequestHandler handler = responseListener != null ? responseListener : this;
        Request request = getRequest(quoteJob);
        request.putExtra("code", code);
        ((MainActivity) getActivity()).sendRequest(request, handler);
        request = getRequest(transactionJob);
        request.putExtra("code", code);
        ((MainActivity) getActivity()).sendRequest(request, handler);
    }

    /**
     * Every request carries the language. The quote jobs share main flags 16 and differ in
     * feed_message: 1 bid/ask, 3 transactions, 5 and 7 drop those two feeds.
     */
    @Override
    protected Request createRequest(int type) {
        Request request = new Request();
        request.putExtra("language", setting.getIntExtra("language", 0));
        int feedMessage;
        switch (type) {
            case JOB_BID_ASK:
                feedMessage = 1;
                break;
            case JOB_TRANSACTION:
                feedMessage = 3;
                break;
            case JOB_DELETE_BID_ASK:
                feedMessage = 5;
                break;
            case JOB_DELETE_TRANSACTION:
                feedMessage = 7;
                break;
            default:
                return null;
        }
        request.addMainAndModeFlags(16, 0);
        request.putExtra("quality", 3);
        // ten_depth is false when there is no current user.
        request.putExtra("ten_depth", user != null && user.getBooleanExtra("ten_depth", false));
        request.putExtra("feed_message", feedMessage);
        return request;
    }

    /**
     * The base class completes the stocks from the binary data first; the adapter then draws the
     * reply on the page it belongs to, and a bid/ask quote (a snapshot or a price update) fills the
     * quote over the pager.
     */
    @Override
    public void onResponse2(Response response) {
        super.onResponse2(response);
        if (pagerAdapter != null) {
            pagerAdapter.onResponse2(response);
        }
        Request request = response.getParcelableExtra("request");
        int streaming = response.getIntExtra("streaming_response", -1);
        if (getView() != null && response.getIntExtra("status", 5) == 0 && request.getMainFlags() == 16
                && request.getIntExtra("feed_message", -1) == 1 && (streaming == 3 || streaming == 4 || streaming == 15)) {
            showQuote((Stock) response.getParcelableArrayListExtra("body").get(0));
        }
    }

    /**
     * The stock's code, name, last price and change (with its percentage) over the pager.
     */
    private void showQuote(Stock stock) {
        View v = getView();
        ((TextView) v.findViewById(R.id.text_view_input)).setText(AppUtils.formatStockCode(stock.getIntExtra("code", 0), 5, false));
        ((TextView) v.findViewById(R.id.text_view_name)).setText(stock.getStringExtra("desp"));
        ((TextView) v.findViewById(R.id.text_view_last_price)).setText(AppUtils.formatStockField(stock, "last", -1, false, AppConstants.defaultText));
        ((TextView) v.findViewById(R.id.text_view_rise_drop)).setText(AppUtils.formatStockFieldFull(stock, "change", -1, false, true, false, false, false, AppConstants.defaultText)
                + " (" + AppUtils.formatStockFieldFull(stock, "pct_change", 3, false, true, false, false, true, AppConstants.defaultText) + ")");
    }

    /**
     * This page has no popup panels.
     */
    @Override
    protected void preparePanel(int index) {
    }

    @Override
    protected void onPanelCleared(int index) {
    }

    /**
     * Column positions of the bid queue are not used here.
     */
    @Override
    public void onQueueColumnPositionsBid(int[] positions) {
    }

    /**
     * Column positions of the trade record are not used here.
     */
    @Override
    public void onColumnPositions(int[] positions) {
    }
}
