/*
 * Shows a stock's dividend history either as a paged list fed by requests or, for a searched code
 * that is not an A-share, as a web page. onRestoreState picks the starting code from a home-page
 * flag, a one-time search setting or the portfolio default for the page id. refresh (run on resume
 * and after a search selection) resets to page 1 and calls loadDividendHistory, which builds the
 * request or loads the web page. onResponse2 fills the shared list and adapter, and taps on the
 * code view or on web links route to quote pages by market.
 */
package app.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.dm.model.DividendHistory;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;

import app.adapter.DividendHistoryAdapter;
import app.dialog.input.StockSearchDialog;
import app.theme.ThemeResourceSets;

import java.util.ArrayList;

/**
 * This represents the dividend history page.
 */
public class DividendHistoryFragment extends BaseDataFragment implements View.OnClickListener, StockSearchDialog.SelectionListener {

    private static final String TAG = "DividendHistoryFragment";

    /**
     * Page id that picks the default market, the request variant, the row layout and the analytics
     * page when no code is set; 21 is used when the arguments lack key_page.
     */
    private int mPageId = 21;

    /**
     * App-wide settings, read for the language and the one-time search extra; assigned in
     * onRestoreState, which must run before anything here reads it.
     */
    private Setting mSetting;

    private TextView mTextViewInput;
    private TextView mTextViewDesp;
    private TextView mTextViewCode;
    private TextView mTextViewHeader;

    private LinearLayout mLinearLayoutHistoryList;

    private ListView mListViewDividendHistory;
    private View mFooterView;

    private WebView mWebView;
    private View mViewContentContainer;

    private Button mButtonMore;

    /**
     * Backing list shared with the adapter; it is cleared only when page 1 arrives, and later
     * pages append to it.
     */
    private ArrayList<DividendHistory> mDividendHistory;

    private DividendHistoryAdapter mAdapter;

    /**
     * 1-based page number sent as page_no; refresh and onRestoreState reset it to 1 and the more
     * button increments it.
     */
    private int mPageNo;

    private String mCode;
    /**
     * True when a code was set at the last refresh; with a code that is not an A-share, it swaps
     * the list for the web view.
     */
    private boolean mSearchmode;

    /**
     * Default constructor
     */
    public DividendHistoryFragment() {
    }

    /**
     * Reports a page event whose URL suffix follows the code's market, or the page id when there
     * is no code; e.g. a US code gives baseUrl + "us_dividend", and no code on page 92 gives
     * "Ashare_dividend".
     */
    public void updateAnalytics() {
        MainActivity activity = (MainActivity) getActivity();

        int language = mSetting.getIntExtra("language", 0);
        String baseUrl = activity.getBaseUrl(activity.hasFullAccess(), language);
        String pageUrl;

        if (mCode != null && !TextUtils.isEmpty(mCode)) {
            if (StockCodes.isAShare(mCode)) {
                pageUrl = baseUrl + "Ashare_dividend";
            } else if (StockCodes.isUsCode(mCode)) {
                pageUrl = baseUrl + "us_dividend";
            } else {
                pageUrl = baseUrl + "divhistory";
            }
        } else {
            if (mPageId == 92) {
                pageUrl = baseUrl + "Ashare_dividend";
            } else {
                pageUrl = baseUrl + "divhistory";
            }
        }

        activity.reportEvent(pageUrl);
    }

    /**
     * Builds the web page address for search mode: US codes use the US page and other codes the
     * general page, with symbol, language and bar style as query parameters.
     */
    private String getDividendHistoryUrl() {
        StringBuilder url = new StringBuilder();

        if (StockCodes.isUsCode(mCode)) {
            url.append("http://data.example/web/dividendhistoryus.aspx");
        } else {
            url.append("http://data.example/web/dividendhistory.aspx");
        }
        url.append("?symbol=").append(mCode);
        // The language setting is an index into AppConstants.LANGUAGE_CODES and defaults to 0.
        url.append("&lang=").append(AppConstants.LANGUAGE_CODES[mSetting.getIntExtra("language", 0)]);
        url.append("&style=").append(AppUtils.getBarStyle());

        AppUtils.logInfo(TAG, "[getDividendHistoryUrl] url: " + url.toString());

        return url.toString();
    }

    /**
     * Return true if the code is empty
     */
    private boolean isStockCodeEmpty() {
        // "0" counts as no code, so it leads to list mode with the 1-month header.
        return TextUtils.isEmpty(mCode) || "0".equals(mCode);
    }

    /**
     * Refresh this page
     */
    private void refresh() {
        // A code turns on search mode. Either way loading restarts at page 1.
        if (!isStockCodeEmpty()) {
            mSearchmode = true;
            mPageNo = 1;
        } else {
            mSearchmode = false;
            mPageNo = 1;
        }

        // Search mode turns detailed rows on, and no code turns them off, including for the page
        // 92 adapter that onViewCreated created as detailed.
        mAdapter.setDetailed(mSearchmode);

        loadDividendHistory();
    }

    /**
     * The page id is stored under key_page, which onRestoreState reads back into mPageId.
     */
    public static DividendHistoryFragment newInstance(int pageId) {
        DividendHistoryFragment fragment = new DividendHistoryFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("key_page", pageId);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void loadDividendHistory() {
        MainActivity activity = (MainActivity) getActivity();

        // Variant 1 is used for A-share codes, or for page 92 when there is no code; variant 0 is
        // used otherwise.
        Request request = null;
        if (mCode == null || TextUtils.isEmpty(mCode)) {
            AppUtils.logMessage(TAG, "mPageId:" + mPageId);
            if (mPageId == 92) {
                request = getRequest(1);
            } else {
                request = getRequest(0);
            }
        } else {
            if (StockCodes.isAShare(mCode)) {
                request = getRequest(1);
            } else {
                request = getRequest(0);
            }
        }
        // Both variants carry the code and page_no, and page_no is what the more button advances.
        request.putExtra("code", mCode);
        request.putExtra("page_no", mPageNo);
        // A search for a code that is not an A-share sends no request: the list is hidden and the
        // web page shows the data, and its address carries no page number.
        if (mSearchmode == true &&
            !StockCodes.isAShare(mCode)) {
            mTextViewInput.setText(mCode);

            mTextViewHeader.setText(R.string.dividend_history_5_year);
            mLinearLayoutHistoryList.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);

            mWebView.loadUrl(getDividendHistoryUrl());
        } else {
            mLinearLayoutHistoryList.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            // The reply comes back to this fragment through onResponse2, which calls
            // dismissLoadingDialog first.
            activity.sendRequest(request, this);
            activity.showProgressDialog();
        }

        // Analytics is reported on both paths once per load, including each page fetched with the
        // more button.
        updateAnalytics();
    }

    @Override
    protected Request createRequest(int action) {

        Request request = new Request();
        final String moduleName = "DividendHistoryFragment";
        request.setAction(moduleName);
        switch (action) {
            case 1:
                request.addMainFlags(344);
                request.putExtra("language", mSetting.getIntExtra("language", 2));
                request.putExtra("page_size", 20);
                break;
            case 0:
                request.addMainFlags(36);
                request.putExtra("language", mSetting.getIntExtra("language", 2));
                request.putExtra("page_size", 20);
                break;
            default:
                break;
        }
        return request;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up once here. The footer is inflated with the list as parent for layout
        // params but is not attached; onViewCreated adds it.
        View contentView = inflater.inflate(R.layout.fragment_dividend_history, container, false);

        mTextViewInput = (TextView) contentView.findViewById(R.id.text_view_input);
        mTextViewDesp = (TextView) contentView.findViewById(R.id.text_view_desp);
        mTextViewCode = (TextView) contentView.findViewById(R.id.text_view_code);
        mTextViewHeader = (TextView) contentView.findViewById(R.id.text_view_header);


        mLinearLayoutHistoryList = (LinearLayout) contentView.findViewById(R.id.linear_layout_dividend_history_list);
        mListViewDividendHistory = (ListView) contentView.findViewById(R.id.list_view_dividend_history);

        mFooterView = inflater.inflate(R.layout.list_item_dividend_history_footer, mListViewDividendHistory, false);
        mButtonMore = (Button) mFooterView.findViewById(R.id.button_more);

        mWebView = (WebView) contentView.findViewById(R.id.web_view);
        mViewContentContainer = contentView.findViewById(R.id.layout_content_container);

        return contentView;
    }

    @Override
    protected void onViewCreated(View rootView) {
        // The list and adapter are created only once per fragment instance, so they outlive view
        // recreation. Page 92 uses the A-share row layout and starts detailed.
        if (mDividendHistory == null) {
            mDividendHistory = new ArrayList<DividendHistory>();

            if (mPageId != 92) {
                mAdapter = new DividendHistoryAdapter(getActivity(), mDividendHistory, this, R.layout.list_item_dividend_history);
            } else {
                mAdapter = new DividendHistoryAdapter(getActivity(), mDividendHistory, this, R.layout.list_item_a_share_dividend_history);
                mAdapter.setDetailed(true);
            }
        }

        // The footer holding the more button is added before setAdapter and is marked not
        // selectable.
        mListViewDividendHistory.addFooterView(mFooterView, null, false);
        mListViewDividendHistory.setAdapter(mAdapter);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);

        // Settings are fetched first because the branches below and every later load read them.
        mSetting = ((MainActivity) getActivity()).getSetting();

        boolean isHomeFragment = getArguments().getBoolean("is_from_home_page", false);

        if (getArguments() != null) {
            mPageId = getArguments().getInt("key_page", 21);
        }

        // Coming from the home page clears the code and resets the argument flag, so a later
        // restore with the same arguments takes one of the other branches.
        if (isHomeFragment) {
            AppUtils.logMessage(TAG, "isFromHomePage");
            getArguments().putBoolean("is_from_home_page", false);
            mCode = "";
        } else if (mSetting.hasExtra("search_dividend_history")) {
            // Retrieve the dividend history code.
            mCode = mSetting.getStringExtra("search_dividend_history");

            // Transform code to full
            mCode = StockCodes.toFullCode(mCode);

            // This branch and the default-code branch both end with stripSuffix, so mCode has the
            // same form however it was chosen.
            mCode = StockCodes.stripSuffix(mCode);

            // Remove the code after retrieve
            mSetting.removeExtra("search_dividend_history");

            AppUtils.logMessage(TAG, "stockCode:" + mCode);
        } else {
            PortfolioManager pfm = PortfolioManager.getInstance();

            // Without a search extra, the code is the portfolio default for the page's market; a
            // page id other than 21, 136 or 92 keeps the previous mCode before stripSuffix.
            if (mPageId == 21) {
                mCode = pfm.getDefaultCodeFor(getContext(), StockCodes.Market.HK);
            } else if (mPageId == 136) {
                mCode = pfm.getDefaultCodeFor(getContext(), StockCodes.Market.US);
            } else if (mPageId == 92) {
                mCode = pfm.getDefaultCodeFor(getContext(), StockCodes.Market.SH);
            }

            mCode = StockCodes.stripSuffix(mCode);
        }

        // Every restore restarts paging at page 1.
        mPageNo = 1;
    }

    @Override
    protected void onBindViews(View rootView) {
        mTextViewInput.setOnClickListener(this);

        mButtonMore.setOnClickListener(this);

        mTextViewCode.setOnClickListener(this);

        mWebView.setWebViewClient(mWebViewClient);
        // The background colour comes from a theme table indexed by the current market type.
        mWebView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getActivity(),
                ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
        // JavaScript and wide viewport are enabled for the web page, and mWebViewClient handles
        // its links.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setTextZoom(100);
    }

    @Override
    public boolean onSelected(String code) {
        // A code chosen in search replaces mCode and reloads from page 1; the method returns true
        // in every case.
        mCode = code;
        refresh();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume refreshes, so returning to the page reloads page 1, and the reply then
        // discards the pages appended earlier.
        refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the search tooltip and passes this fragment, which implements
            // StockSearchDialog.SelectionListener.
            case R.id.text_view_input:
                ((MainActivity) getActivity()).showTooltip(mTextViewInput, this, true, 6, false, null);
                break;

            case R.id.button_more:
                // The next page is appended in onResponse2 because mPageNo is no longer 1.
                ++mPageNo;
                loadDividendHistory();
                break;

            case R.id.text_view_code:
                String code = mCode;
                // A tag, when set, is read as a DividendHistory, and its code replaces mCode.
                if (v.getTag() != null) {
                    code = ((DividendHistory) v.getTag()).getStringExtra("code");
                }

                AppUtils.logInfo(TAG, "code=" + code);

                MainActivity activity = (MainActivity) getActivity();
                // Nothing opens without a code. The market and the number passed on are
                // taken from the row's code, or from mCode when the view has no row.
                if (code == null || TextUtils.isEmpty(code)) {
                    break;
                }

                // Routes by detected market. US opens the quote page by code string. SH passes the
                // parsed number and SZ passes it negated, so a code that parses to 1 gives 1 for
                // SH and -1 for SZ. HK and other markets open a page by the integer code.
                switch (StockCodes.detectMarket(code)) {
                    case US:
                        activity.initQuotePageWithCode(code);
                        break;
                    case SH:
                        activity.selectQuoteType(AppUtils.parseIntSafe(code));
                        break;
                    case SZ:
                        activity.selectQuoteType(-1 * AppUtils.parseIntSafe(code));
                        break;
                    case HK:
                    default:
                        // HK and unrecognised markets need a numeric code, because
                        // Integer.parseInt throws NumberFormatException otherwise.
                        activity.showPage(Integer.parseInt(code));
                        break;
                }
                break;
        }
    }

    // Response callback
    @Override
    public void onResponse2(Response response) {
        ((MainActivity) getActivity()).dismissLoadingDialog();

        // Only status 0 and 6 go on; any other status, or a missing one (default 5), leaves the
        // list untouched, though the dialog is already dismissed.
        int status = response.getIntExtra("status", 5);
        if (status != 0 && status != 6) {
            return;
        }

        // Dividend entries of the returned page.
        ArrayList<DividendHistory> dividendHistories = response.getParcelableArrayListExtra("body");

        /*
         * The request is for the initial page.
         */
        if (mPageNo == 1) {
            // Page 1 replaces the list and later pages append, so two full pages of 20 give 40
            // rows.
            mDividendHistory.clear();
        }

        /*
         * Add the data to our list.
         */
        if (dividendHistories != null) {
            mDividendHistory.addAll(dividendHistories);
        }

        /*
         * The page is for searching mode,
         * so it must have stock code, and
         * please give out the stock name for it.
         */
        if (!isStockCodeEmpty()) {
            // With a code, the header shows the 5-year title and the description shows the first
            // row's name, or is blanked when there are no rows.
            mTextViewHeader.setText(R.string.dividend_history_5_year);
            if (mPageId == 92) {
                mTextViewInput.setText(mCode);
            } else {
                mTextViewInput.setText(mCode);
            }
            if (mDividendHistory.size() == 0) {
                mTextViewDesp.setText("");
            } else {
                mTextViewDesp.setText(mDividendHistory.get(0).getStringExtra("name"));
            }

            if (mPageId == 92) {
                mTextViewCode.setText(mCode);
            } else {
                mTextViewCode.setText(mCode);
            }

            // The adapter count is set to the full list size only in search mode.
            mAdapter.setCount(mDividendHistory.size());

            // Hiding the footer in search mode removes the more button, whatever last_data says.
            mFooterView.setVisibility(View.GONE);
        } else {
            // Without a code, the header shows the 1-month title and the footer with the more
            // button stays visible.
            mTextViewHeader.setText(R.string.dividend_history_1_month);
            mTextViewInput.setText("");

            mFooterView.setVisibility(View.VISIBLE);
        }

        mAdapter.notifyDataSetChanged();

        // Hide the more button once the last page is loaded
        if (response.getBooleanExtra("last_data", false)) {
            // last_data defaults to false, so a reply without it keeps the more button visible.
            mButtonMore.setVisibility(View.GONE);
        } else {
            mButtonMore.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Handles every link the page tries to open, and returning true stops the web view from
     * navigating. A link with the mwinner scheme and target=quote replays a tap on mTextViewCode,
     * which runs the text_view_code branch of onClick.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.logInfo(TAG, "[shouldOverrideUrlLoading] url:" + url);

            try {
                Uri uri = Uri.parse(url);
                if (uri.getScheme() != null && uri.getScheme().equals("mwinner")) {
                    String target = uri.getQueryParameter("target");
                    switch (target) {
                        case "quote":
                            // The click is posted to the view's message queue, so it runs on the
                            // UI thread after this callback returns.
                            mTextViewCode.post(new Runnable() {
                                @Override
                                public void run() {
                                    mTextViewCode.performClick();
                                }
                            });
                            break;
                    }
                }
            } catch (Exception e) {
                // Parse failures are only logged, and the link is still not followed.
                AppUtils.logException(e);
            }

            return true;
        }
    };

}
