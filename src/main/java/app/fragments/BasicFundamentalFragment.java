/*
 * Shows fundamental data for one stock code, switching among up to eight sections: chart pages
 * loaded into a WebView from URLs built per market, a short-sell list, an embedded watchlist for
 * related securities, and a grid of related warrant or CBBC quotes. Lifecycle callbacks and user
 * picks (stock search, section popup, year-type dialog, tabs) change pageIndex, stockCode and
 * yearType. After such a change, showPage toggles the visible regions and the caller reloads the
 * WebView from buildPageUrl. applyMarket must run after any code change, because it sets
 * marketCode and the option and year-type arrays and clamps pageIndex before the other methods
 * index into them. Server replies arrive in onResponse2, which tells them apart by the request's
 * main flags and fills the stockList and relatedQuoteRows that the two list adapters display.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.mwinner.view.ChartWebView;

import app.adapter.BasicFundamentalShortSellAdapter;
import app.adapter.RelatedWarrantAdapter;
import app.common.LogonConfig;
import app.dialog.input.StockSearchDialog;
import app.theme.ThemeResourceSets;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state that all sections share. pageIndex uses the INDEX_ constants; onPause stores it
 * in setting under "basic_fundamentals_page" and onViewCreated reads it back.
 */
public class BasicFundamentalFragment extends BaseDataFragment implements View.OnClickListener, StockSearchDialog.SelectionListener, ChartWebView.ChartEventListener, AdapterView.OnItemClickListener {
	/**
	 * Page id passed to MainActivity.openPage when a related-quote cell is tapped.
	 */
	private static final int ACTIVITY_OPEN_STOCK_PORTFOLIO = 0;

	/**
	 * Request ids for createRequest and getRequest; they form a separate set from the dialog modes
	 * below, so both sets using the value 0 does not clash.
	 */
	private static final int REQUEST_STOCK_SEARCH = 0;
	private static final int REQUEST_SHORT_SELL = 1;
	private static final int REQUEST_RELATED_QUOTES = 2;

	/**
	 * Values of dialogMode, which tell onItemClick whether a tap came from the section popup or
	 * from the year-type dialog.
	 */
	private static final int REQUEST_OPTION = 0;
	private static final int REQUEST_YEAR_TYPE = 1;

	/**
	 * Section positions, in the same order as the entries of optionNames, which showPage indexes
	 * with them directly. For US codes buildPageUrl serves profit and loss at 2 and the balance
	 * sheet at 3.
	 */
	private static final int INDEX_PROFILE = 0;
	private static final int INDEX_EARNINGS = 1;
	private static final int INDEX_STAT = 2;
	private static final int INDEX_PROFIT_LOSS = 3;
	private static final int INDEX_BALANCE_SHEET = 4;
	private static final int INDEX_SHORT_SELL = 5;
	private static final int INDEX_RELATED_SECURITIES = 6;
	private static final int INDEX_WARRANTS_CBBCS = 7;

	/**
	 * Set by applyMarket for each market, and partly replaced by showPage for HK codes.
	 * yearTypeNames and yearTypeCodes are parallel: position i of one must describe position i of
	 * the other, because onItemClick indexes the codes by the dialog position.
	 */
	private String[] optionNames;
	private String[] yearTypeNames;
	private String[] yearTypeCodes;

	private int dialogMode;

	private int pageIndex;

	/**
	 * The "page" argument from newInstance. The values 22, 135 and 82 pick the default HK, US or
	 * SH code; 82 also adds the "Ashare_" event prefix and the badge update.
	 */
	private int fromPage;

	/**
	 * Code without suffix, used by all requests and URLs. stockCodeView keeps the last code the
	 * search confirmed, which onResponse2 uses to roll back a mismatch.
	 */
	private String stockCode;
	/**
	 * Year-type code sent as yeartype, period or p depending on the URL family; reset to
	 * yearTypeCodes[0] whenever applyMarket runs.
	 */
	private String yearType;
	private String marketCode;

	private int yearTypeIndex;
	/**
	 * WebView width in pixels as reported by onChartResized; it is 0 until the first report, and
	 * no page loads before then.
	 */
	private int chartWidth;

	private BounceListView refreshListView;
	private ListView relatedListView;
	private FrameLayout fundamentalFrame;
	private TextView stockInputView;
	private TextView descriptionView;
	private TextView stockCodeView;
	private TextView yearTypeView;
	private ChartWebView chartWebView;
	private LinearLayout yearTypeLayout;
	private LinearLayout shortSellLayout;
	private LinearLayout relatedLayout;
	private RelativeLayout chartLayout;
	private TextView headerTitleView;
	private TextView headerSubTitleView;
	private TextView relatedLeftLabel;
	private TextView relatedRightLabel;
	private Button warrantsButton;
	private Button cbbcsButton;

	private Setting setting;

	/**
	 * Created once, then replaced into the frame whenever the related securities section is shown
	 * after onPause removed it.
	 */
	private WatchlistFragment subFragment;
	private FragmentTransaction fragmentTransaction;

	private BasicFundamentalShortSellAdapter warrantsAdapter;
	private RelatedWarrantAdapter cbbcsAdapter;
	/**
	 * Shared by the short-sell adapter and the related-quotes reply; each reply clears and refills
	 * it.
	 */
	private ArrayList<Stock> stockList;
	/**
	 * Rows of six quote codes for the related grid: slots 0 to 2 hold call or bull codes and slots
	 * 3 to 5 put or bear codes. A 0 marks an empty slot, which onClick ignores.
	 */
	private List<int[]> relatedQuoteRows;
	private int[] relatedQuoteRow;

	/**
	 * True for the warrants tab (stock types 1 and 2) and false for CBBCs (types 3 and 4);
	 * applyMarket sets it to true for HK codes.
	 */
	private boolean isWarrantsTab;

	/**
	 * Builds a fresh request for the given id, with the fragment's log tag as action. The main
	 * flag set here is what onResponse2 later switches on to recognise the reply; an unknown id
	 * yields a request with no flag added.
	 */
	@Override
	protected Request createRequest(int id) {
		Request request = new Request();
		request.setAction(logTag);
		switch (id) {
			case REQUEST_STOCK_SEARCH:
				request.addMainFlags(492);
				break;
			case REQUEST_SHORT_SELL:
				request.addMainFlags(252);
				MainActivity activity = (MainActivity) getActivity();
				Setting setting = activity.getSetting();
				// The short-sell request carries the language from the activity's setting,
				// defaulting to 2 when unset.
				request.putExtra("language", setting.getIntExtra("language", 2));
				break;
			case REQUEST_RELATED_QUOTES:
				request.addMainFlags(160);
				break;
		}

		return request;
	}

	/**
	 * Handles every reply sent with this fragment as listener. The loading dialog is dismissed
	 * either way, but only status 0 is processed; a missing status counts as 5 and the reply is
	 * dropped.
	 */
	@Override
	public void onResponse2(Response response) {
		MainActivity act = (MainActivity) getActivity();
		act.dismissLoadingDialog();

		if (response.getIntExtra("status", 5) == 0) {
			// to check which request is having this response
			Request request = (Request) response.getParcelableExtra("request");
			// A reply without its request is treated as flag 528 when the fragment was opened with
			// page 82, so it takes the search branch.
			switch ((null == request && fromPage == 82) ? 528 : request.getMainFlags()) {
				case 164:
				case 492:
				case 528:
					ArrayList<Stock> summaries = response.getParcelableArrayListExtra("body");
					// The search asks for one result, which is accepted only if its us_code equals
					// the current code. On an empty or mismatching result a dialog is shown and
					// stockCode rolls back to the code shown in stockCodeView, so later URLs use a
					// confirmed code.
					if (null == summaries || summaries.isEmpty() || !stockCode.equals(summaries.get(0).getStringExtra("us_code"))) {
						progressDialog = AppUtils.createSimpleDialog(getActivity(), getString(R.string.incorrect_code), getString(R.string.confirm), null);
						progressDialog.show();
						stockCode = stockCodeView.getText().toString();
						break;
					}
					// The input, description and code views are updated only after a match, which
					// keeps stockCodeView as the record of the last accepted code.
					String desp = summaries.get(0).getStringExtra("desp");
					stockInputView.setText(stockCode);
					descriptionView.setText(desp);
					stockCodeView.setText(stockCode);
					break;
				case 160:
					ArrayList<Stock> relatedStocks = response.getParcelableArrayListExtra("body");
					stockList.clear();
					stockList.addAll(relatedStocks);

					relatedQuoteRows.clear();

					ArrayList<Integer> callQuoteList = new ArrayList<>();
					ArrayList<Integer> putQuoteList = new ArrayList<>();

					// Picks the two related_quote lists for the current tab. If a type appears
					// more than once the last one wins, and a missing type leaves that side as an
					// empty list.
					if (isWarrantsTab) {
						for (int i = 0; i < stockList.size(); i++) {
							if (stockList.get(i).getIntExtra("type", 1) == 1) {
								callQuoteList = stockList.get(i).getIntegerArrayListExtra("related_quote");
							} else if (stockList.get(i).getIntExtra("type", 1) == 2) {
								putQuoteList = stockList.get(i).getIntegerArrayListExtra("related_quote");
							}
						}
					} else {
						for (int i = 0; i < stockList.size(); i++) {
							if (stockList.get(i).getIntExtra("type", 1) == 3) {
								callQuoteList = stockList.get(i).getIntegerArrayListExtra("related_quote");
							} else if (stockList.get(i).getIntExtra("type", 1) == 4) {
								putQuoteList = stockList.get(i).getIntegerArrayListExtra("related_quote");
							}
						}
					}

					int callSize = callQuoteList.size();
					int putSize = putQuoteList.size();

					// three quotes of each side per row
					int commonSize = (Math.ceil(callSize / 3f) > Math.ceil(putSize / 3f) ? (int) Math.ceil(callSize / 3f) : (int) Math.ceil(putSize / 3f));

					// j walks both lists three at a time, and slots past a list's end stay 0.
					// Tracing 7 calls and 4 puts: row 0 gets calls 0-2 and puts 0-2; row 1 gets
					// calls 3-5 and put 3 in slot 3; row 2 gets call 6 in slot 0 and zeros
					// elsewhere.
					for (int i = 0, j = 0; i < commonSize; i++) {
						// A new array for each row, so the rows added to the list do not share
						// storage.
						relatedQuoteRow = new int[6];
						if (j < callSize) {
							relatedQuoteRow[0] = callQuoteList.get(j);
						}
						if (j < putSize) {
							relatedQuoteRow[3] = putQuoteList.get(j);
						}

						if (j+1 < callSize) {
							relatedQuoteRow[1] = callQuoteList.get(j+1);
						}
						if (j+1 < putSize) {
							relatedQuoteRow[4] = putQuoteList.get(j+1);
						}

						if (j+2 < callSize) {
							relatedQuoteRow[2] = callQuoteList.get(j+2);
						}
						if (j + 2 < putSize) {
							relatedQuoteRow[5] = putQuoteList.get(j+2);
						}
						j = j+3;

						relatedQuoteRows.add(relatedQuoteRow);
					}
					// The grid adapter reads relatedQuoteRows, so it is notified only after all
					// rows are built.
					cbbcsAdapter.notifyDataSetChanged();

					break;
				case 252:
					ArrayList<Stock> shortSellList = response.getParcelableArrayListExtra("body");
					stockList.clear();
					stockList.addAll(shortSellList);
					warrantsAdapter.notifyDataSetChanged();

					// last_update is a long, 0 when missing, formatted with the shared short-sell
					// date format for the list header's subtitle.
					Header header = (Header) response.getParcelableExtra("header");
					String lastUpdate = LogonConfig.SHORT_SELL_DATE_FORMAT.format(
							header.getLongExtra("last_update", 0));
					headerSubTitleView.setText(lastUpdate);

					// Ends the pull-to-refresh indicator of the short-sell list.
					refreshListView.setRefreshing(false);
					break;
			}
		}
	}

	/**
	 * Sends the related-quote request for the current code as an int from parseIntSafe and shows
	 * the progress dialog; the reply lands in the 160 branch of onResponse2.
	 */
	private void requestRelatedQuotes() {
		Request request = getRequest(REQUEST_RELATED_QUOTES);
		request.putExtra("code", AppUtils.parseIntSafe(stockCode));
		MainActivity act = (MainActivity) getActivity();
		act.sendRequest(request, this);
		act.showProgressDialog();
	}

	/**
	 * Fetches the short-sell data for the current code; the 252 branch of onResponse2 fills
	 * stockList and the last-update subtitle from the reply.
	 */
	private void requestLastUpdate() {
		Request request = getRequest(REQUEST_SHORT_SELL);
		request.putExtra("code", AppUtils.parseIntSafe(stockCode));
		MainActivity act = (MainActivity) getActivity();
		act.sendRequest(request, this);
		act.showProgressDialog();
	}

	/**
	 * Looks up the current code as a keyword with page size 1, in the setting's language (default
	 * 0). onResponse2 checks that the single hit matches, then either shows its description or
	 * rolls the code back.
	 */
	private void requestSearch() {
		MainActivity activity = (MainActivity) getActivity();
		Request request = getRequest(REQUEST_STOCK_SEARCH);
		request.putExtra("language", setting.getIntExtra("language", 0));
		request.putExtra("keyword", stockCode);
		request.putExtra("page_size", 1);
		activity.sendRequest(request, this);
	}

	/**
	 * Linear search by equals; returns -1 when nothing matches, and onItemClick then stores -1 as
	 * pageIndex, which showPage and buildPageUrl treat as their default case.
	 */
	private int indexOfString(String[] names, String string) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(string)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Button action of the page-not-available dialog in onSelected: closes the dialog and puts the
	 * unchanged stockCode back into the input view.
	 */
	private void dismissDialog(View view) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		stockInputView.setText(stockCode);
	}

	/**
	 * The from value is stored as the "page" argument and read back as fromPage in onViewCreated.
	 */
	public static BasicFundamentalFragment newInstance(int from) {
		BasicFundamentalFragment fragment = new BasicFundamentalFragment();
		Bundle args = new Bundle();
		args.putInt("page", from);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Weight 0 gives the chart layout none of its LinearLayout parent's spare space, so the list
	 * or frame sections get it; weight 1 gives the chart a share again. The params are set back so
	 * the layout picks up the change.
	 */
	private void setChartWeight(int visibility) {
		LinearLayout.LayoutParams chartLayoutLayoutParams = (LinearLayout.LayoutParams) chartLayout.getLayoutParams();

		if (visibility == View.GONE) {
			chartLayoutLayoutParams.weight = 0;
		} else {
			chartLayoutLayoutParams.weight = 1;
		}

		chartLayout.setLayoutParams(chartLayoutLayoutParams);
	}

	/**
	 * WebView errors are only logged before the default handling runs.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			AppUtils.logMessage("BasicFundamentalWebViewClient", "errorCode: " + errorCode);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		// Always returns true, so the WebView never navigates by itself. Links with the app's
		// scheme and target=industry are handled here; every other link is dropped.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			AppUtils.logMessage(logTag, "[shouldOverrideUrlLoading] " + url);
			Uri uri = Uri.parse(url);
			if ("mwinner".equalsIgnoreCase(uri.getScheme())) {
				String target = uri.getQueryParameter("target");
				if (!TextUtils.isEmpty(target)) {
					switch (target) {
						case "industry":
							String sectorCode = uri.getQueryParameter("sectorcode");

							// The sector code goes into slot 0 of both the normal and the zoom
							// position arrays, and each array is saved right after it changes,
							// before page 11 is opened.
							int[] categoryPositions = setting.getIntArrayExtra("industry_constituent_type_position");
							categoryPositions[0] = AppUtils.parseIntSafe(sectorCode);
							setting.putExtra("industry_constituent_type_position", categoryPositions);
							PreferenceStore.saveMarketCategoryPositions(getActivity(), setting);

							categoryPositions = setting.getIntArrayExtra("industry_constituent_type_position_zoom");
							categoryPositions[0] = AppUtils.parseIntSafe(sectorCode);
							setting.putExtra("industry_constituent_type_position_zoom", categoryPositions);
							PreferenceStore.saveMarketCategoryPositions(getActivity(), setting);

							((MainActivity) getActivity()).openPage(11);
							break;
					}
				}
			}
			return true;
		}
	};

	/**
	 * Returns the WebView URL for a section index, built from one of three endpoint families:
	 * A-share codes, HK codes, and all other codes (US). Sections 5 to 7, US index 4 and -1 return
	 * an empty string.
	 */
	private String buildPageUrl(int i) {
		String url;
		int colorSign;
		int marketId;

		// chgstyle is 1 when AppUtils.colorSign is 1 and 2 for any other value. The pn parameter
		// below uses the inverse mapping: "2" for colorSign 1 and "1" otherwise.
		colorSign = (AppUtils.colorSign == 1) ? 1 : 2;

		// style comes from AppUtils.marketType: 1 gives 4, 2 gives 6, 3 gives 5, and anything else
		// gives 3.
		switch (AppUtils.marketType) {
			case 1:
				marketId = 4;
				break;
			case 2:
				marketId = 6;
				break;
			case 3:
				marketId = 5;
				break;
			default:
				marketId = 3;
				break;
		}

		switch (i) {
			case 0: // Profile
				if (StockCodes.isAShare(stockCode)) {
					// A-share URLs are joined by hand, so the code and year type go in unencoded;
					// SZ codes add market=SZ.
					url = "http://www.fundamentals.example/apps/data/iphone/fundamental/cnhk/profile.aspx?platform=android"
							+ "&symbol=" + stockCode
							+ "&language=" + AppConstants.LANGUAGE_CODES[setting.getIntExtra("language", 2)]
							+ "&style=" + marketId
							+ "&chgstyle=" + colorSign;
					if (marketCode.equalsIgnoreCase(StockCodes.Market.SZ.toString())) {
						url += "&market=SZ";
					}
				} else {
					if (StockCodes.isHongKongCode(stockCode)) {
						// The HK and US profile URLs go through Uri.Builder, which percent-encodes
						// each appended value.
						final Uri.Builder builder = Uri.parse("http://data.fundamentals.example/web/fundamental/funda.aspx?platform=android&productcode=aamwinner&type=companyprofile").buildUpon();
						builder.appendQueryParameter("symbol", stockCode);
						builder.appendQueryParameter("language", AppConstants.LANGUAGE_CODES[setting.getIntExtra("language", 2)]);
						builder.appendQueryParameter("style", "" + marketId);
						builder.appendQueryParameter("appversion", "6.58.1");
						url = builder.build().toString();
					} else {
						final Uri.Builder builder = Uri.parse("http://data.fundamentals.example/nweb/fundamental/companyprofile?platform=android&market=US").buildUpon();
						builder.appendQueryParameter("symbol", stockCode);
						builder.appendQueryParameter("language", AppConstants.LANGUAGE_CODES[setting.getIntExtra("language", 2)]);
						builder.appendQueryParameter("style", "" + marketId);
						builder.appendQueryParameter("chgstyle", "" + colorSign);
						builder.appendQueryParameter("appversion", "6.58.1");
						url = builder.build().toString();
					}
				}
				break;
			case 1: // Earnings
				if (StockCodes.isAShare(stockCode)) {
					// The A-share earnings, profit and loss, and balance-sheet pages take 95% of
					// the chart width, rounded; a 400 px chart sends width=380. While chartWidth
					// is still 0 this would send 0, which is why onBindViews waits for a width.
					url = "http://www.fundamentals.example/apps/data/iphone/fundamental/cnhk/earnings.aspx?platform=android"
							+ "&symbol=" + stockCode
							+ "&language=" + AppConstants.LANGUAGE_CODES[setting.getIntExtra("language", 2)]
							+ "&yeartype=" + yearType
							+ "&width=" + Math.round(chartWidth * 0.95)
							+ "&style=" + marketId
							+ "&chgstyle=" + colorSign;
					if (marketCode.equalsIgnoreCase(StockCodes.Market.SZ.toString())) {
						url += "&market=SZ";
					}
				} else {
					if (StockCodes.isHongKongCode(stockCode)) {
						// HK pages send the year type as period and mark colors with pn, while US
						// pages send it as p and use chgstyle.
						url = "http://data.fundamentals.example/web/fundamental/funda.aspx?platform=android&productcode=aamwinner&type=EarningsSummary"
								+"&symbol="+stockCode
								+"&language="+AppConstants.LANGUAGE_CODES[setting.getIntExtra("language", 2)]
								+"&period="+yearType
								+"&style="+marketId
								+"&pn="+(AppUtils.colorSign == 1 ? "2" : "1");
					} else {
						url = "http://data.fundamentals.example/nweb/fundamental/earningsSummary?platform=android&market=US"
								+ "&symbol=" + stockCode
								+ "&language=" + AppConstants.LANGUAGE_CODES[setting.getIntExtra("language", 2)]
								+ "&p=" + yearType
								+ "&style=" + marketId
								+ "&chgstyle=" + colorSign;
					}
				}
				break;
			// Index 2 is statistics for A-share and HK codes but the profit and loss page for US
			// codes; onSelected shifts pageIndex so the same content stays on screen when the
			// market changes.
			case 2:
				if (StockCodes.isAShare(stockCode)) {
					url = "http://www.fundamentals.example/apps/data/iphone/fundamental/cnhk/statistics.aspx?platform=android"
							+ "&symbol=" + stockCode
							+ "&language=" + AppConstants.LANGUAGE_CODES[setting.getIntExtra("language", 2)]
							+ "&style=" + marketId
							+ "&chgstyle=" + colorSign;
					if (marketCode.equalsIgnoreCase(StockCodes.Market.SZ.toString())) {
						url += "&market=SZ";
					}
				} else {
					if (StockCodes.isHongKongCode(stockCode)) {
						url = "http://data.fundamentals.example/web/fundamental/statistics.aspx?platform=android&productcode=aamwinner"
								+"&symbol="+stockCode
								+"&language="+AppConstants.LANGUAGE_CODES[setting.getIntExtra("language", 2)]
								+"&style="+marketId
								+"&pn="+(AppUtils.colorSign == 1 ? "2" : "1");
					} else {
						url = "http://data.fundamentals.example/nweb/fundamental/ProfitLoss?platform=android&market=US"
								+ "&symbol=" + stockCode
								+ "&language=" + AppConstants.LANGUAGE_CODES[setting.getIntExtra("language", 2)]
								+ "&p=" + yearType
								+ "&style=" + marketId
								+ "&chgstyle=" + colorSign;
					}
				}
				break;
			// Likewise, index 3 is profit and loss for A-share and HK codes and the balance sheet
			// for US codes.
			case 3:
				if (StockCodes.isAShare(stockCode)) {
					url = "http://www.fundamentals.example/apps/data/iphone/fundamental/cnhk/profitloss.aspx?platform=android"
							+ "&symbol=" + stockCode
							+ "&language=" + AppConstants.LANGUAGE_CODES[setting.getIntExtra("language", 2)]
							+ "&yeartype=" + yearType
							+ "&width=" + Math.round(chartWidth * 0.95)
							+ "&style=" + marketId
							+ "&chgstyle=" + colorSign;
					if (marketCode.equalsIgnoreCase(StockCodes.Market.SZ.toString())) {
						url += "&market=SZ";
					}
				} else {
					if (StockCodes.isHongKongCode(stockCode)) {
						url = "http://data.fundamentals.example/web/fundamental/funda.aspx?platform=android&productcode=aamwinner&type=ProfitLoss"
								+"&symbol="+stockCode
								+"&language="+AppConstants.LANGUAGE_CODES[setting.getIntExtra("language", 2)]
								+"&period="+yearType
								+"&style="+marketId
								+"&pn="+(AppUtils.colorSign == 1 ? "2" : "1");
					} else {
						url = "http://data.fundamentals.example/nweb/fundamental/BalanceSheet?platform=android&market=US"
								+ "&symbol=" + stockCode
								+ "&language=" + AppConstants.LANGUAGE_CODES[setting.getIntExtra("language", 2)]
								+ "&p=" + yearType
								+ "&style=" + marketId
								+ "&chgstyle=" + colorSign;
					}
				}
				break;
			case 4: // Balance Sheet
				if (StockCodes.isAShare(stockCode)) {
					url = "http://www.fundamentals.example/apps/data/iphone/fundamental/cnhk/balanceSheet.aspx?platform=android"
							+ "&symbol=" + stockCode
							+ "&language=" + AppConstants.LANGUAGE_CODES[setting.getIntExtra("language", 2)]
							+ "&yeartype=" + yearType
							+ "&width=" + Math.round(chartWidth * 0.95)
							+ "&style=" + marketId
							+ "&chgstyle=" + colorSign;
					if (marketCode.equalsIgnoreCase(StockCodes.Market.SZ.toString())) {
						url += "&market=SZ";
					}
				} else {
					if (StockCodes.isHongKongCode(stockCode)) {
						url = "http://data.fundamentals.example/web/fundamental/funda.aspx?platform=android&productcode=aamwinner&type=BalanceSheet"
								+"&symbol="+stockCode
								+"&language="+AppConstants.LANGUAGE_CODES[setting.getIntExtra("language", 2)]
								+"&period="+yearType
								+"&style="+marketId
								+"&pn="+(AppUtils.colorSign == 1 ? "2" : "1");
					} else {
						// US codes have no page at index 4; applyMarket caps pageIndex at 3 for US
						// codes.
						url = "";
					}
				}
				break;
			default:
				url = "";
				break;
		}

		AppUtils.logMessage(logTag, "getLink:" + url);

		return url;
	}

	/**
	 * Inflates the layout and looks up the views only; listeners and adapters are set in
	 * onBindViews.
	 */
	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
									   Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_basic_fundamental, container, false);

		stockInputView = (TextView) view.findViewById(R.id.text_view_input);
		descriptionView = (TextView) view.findViewById(R.id.text_view_desp);
		stockCodeView = (TextView) view.findViewById(R.id.text_view_code);
		yearTypeView = (TextView) view.findViewById(R.id.text_view_year_type);
		chartWebView = (ChartWebView) view.findViewById(R.id.chart_web_view);
		yearTypeLayout = (LinearLayout) view.findViewById(R.id.linear_layout_year_type);
		chartLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_chart);
		fundamentalFrame = (FrameLayout) view.findViewById(R.id.frame_layout_basic_fundamental);
		shortSellLayout = (LinearLayout) view.findViewById(R.id.linear_layout_short_sell);
		refreshListView = (BounceListView) view.findViewById(R.id.bounce_list_view);
		relatedLayout = (LinearLayout) view.findViewById(R.id.linear_layout_related_warrants_cbbcs);
		warrantsButton = (Button) view.findViewById(R.id.button_warrants);
		cbbcsButton = (Button) view.findViewById(R.id.button_cbbcs);
		relatedLeftLabel = (TextView) view.findViewById(R.id.text_view_related_left);
		relatedRightLabel = (TextView) view.findViewById(R.id.text_view_related_right);
		relatedListView = (ListView) view.findViewById(R.id.list_view_related_warrants_cbbcs);

		// The header is inflated without a parent and added before onBindViews sets the list
		// adapter. It holds the short-sell title and the last-update subtitle.
		View listHeader = inflater.inflate(R.layout.list_item_header, null);
		headerTitleView = (TextView) listHeader.findViewById(R.id.text_view_header);
		headerSubTitleView = (TextView) listHeader.findViewById(R.id.text_view_sub_title);
		refreshListView.addHeaderView(listHeader);

		return view;
	}

	/**
	 * Assigns setting from the activity; onViewCreated and most later methods read it.
	 */
	@Override
	protected void onRestoreState(Bundle args) {
		super.onRestoreState(args);

		MainActivity act = (MainActivity) getActivity();
		setting = act.getSetting();
	}

	@Override
	protected void onViewCreated(View view) {
		// A missing argument falls back to 22, which selects the HK default code.
		fromPage = getArguments().getInt("page", 22);

		PortfolioManager portfolioManager = PortfolioManager.getInstance();
		if (fromPage == 22) {
			stockCode = portfolioManager.getDefaultCodeFor(getContext(), StockCodes.Market.HK);
		} else if (fromPage == 135) {
			stockCode = portfolioManager.getDefaultCodeFor(getContext(), StockCodes.Market.US);
		} else if (fromPage == 82) {
			stockCode = portfolioManager.getDefaultCodeFor(getContext(), StockCodes.Market.SH);
		}
		stockCode = StockCodes.stripSuffix(stockCode);
		AppUtils.logMessage(logTag, "onInitView mFromPage: " + fromPage +" mStockCode:" + stockCode);

		stockList = new ArrayList<>();
		relatedQuoteRows = new ArrayList<>();
		warrantsAdapter = new BasicFundamentalShortSellAdapter(getActivity(), stockList);
		cbbcsAdapter = new RelatedWarrantAdapter(getActivity(), relatedQuoteRows, this);
		// Restores the section saved by onPause, starting at the profile when none was saved.
		pageIndex = setting.getIntExtra("basic_fundamentals_page", INDEX_PROFILE);

		// Sets the market, arrays and clamped pageIndex before the views are bound and showPage
		// runs.
		applyMarket(stockCode);
	}

	@Override
	protected void onBindViews(View view) {
		// The left label gets the positive-change color and the right label the negative one,
		// matching call or bull on the left and put or bear on the right.
		AppUtils.setChangeColor(getResources(), relatedLeftLabel, 1.0F);
		AppUtils.setChangeColor(getResources(), relatedRightLabel, -1.0F);

		refreshListView.setAdapter(warrantsAdapter);
		refreshListView.setOnRefreshListener(this);
		relatedListView.setAdapter(cbbcsAdapter);

		stockCodeView.setOnClickListener(this);
		stockInputView.setOnClickListener(this);
		yearTypeLayout.setOnClickListener(this);
		warrantsButton.setOnClickListener(this);
		cbbcsButton.setOnClickListener(this);

		if (getString(R.string.is_tablet).equals("true")) {
			chartWebView.getSettings().setTextZoom(166);
		}

		chartWebView.setChartWebViewEventListener(this);
		chartWebView.getSettings().setUseWideViewPort(true);
		chartWebView.getSettings().setJavaScriptEnabled(true);
		// Tablets get 166% text zoom and other devices 100%.
		chartWebView.getSettings().setTextZoom(getString(R.string.is_tablet).equals("true") ? 166 : 100);
		chartWebView.setWebViewClient(webViewClient);
		chartWebView.setBackgroundColor(getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
		// Loads the page only once a width is known; otherwise onChartResized does the first load.
		if (chartWidth > 0) {
			chartWebView.loadUrl(buildPageUrl(pageIndex));
		}
	}

	/**
	 * Reloads the page when the width changes, because some URLs embed the width; reports with the
	 * same width are ignored.
	 */
	@Override
	public void onChartResized(int width, int height) {
		if (chartWidth != width) {
			chartWidth = width;
			chartWebView.loadUrl(buildPageUrl(pageIndex));
		}
	}

	/**
	 * Removes the embedded watchlist from the frame while paused; commitAllowingStateLoss lets
	 * this run even after the state has been saved. The section is then stored in setting for the
	 * next onViewCreated.
	 */
	@Override
	public void onPause() {
		if (getChildFragmentManager().findFragmentById(R.id.frame_layout_basic_fundamental) != null) {
			FragmentTransaction beginTransaction = getChildFragmentManager().beginTransaction();
			beginTransaction.remove(getChildFragmentManager().findFragmentById(R.id.frame_layout_basic_fundamental));
			beginTransaction.commitAllowingStateLoss();
		}

		setting.putExtra("basic_fundamentals_page", pageIndex);
		super.onPause();
	}

	/**
	 * Re-checks the current code with the server, then rebuilds the market state and the visible
	 * section.
	 */
	@Override
	public void onResume() {
		super.onResume();
		requestSearch();
		if (pageIndex == INDEX_SHORT_SELL) {
			getRequest(REQUEST_SHORT_SELL);
		}
		applyMarket(stockCode);
		showPage();
	}

	/**
	 * Derives marketCode, the option and year-type arrays and the page title from the code's
	 * market, then clamps pageIndex to the sections that market has. Other detected markets keep
	 * whatever arrays were set before. The market comes from the argument, while the clamps test
	 * the field; every call here passes the field, so the two agree.
	 */
	private void applyMarket(String stockCode) {
		StockCodes.Market market = StockCodes.detectMarket(stockCode);
		marketCode = market.toString();

		switch (marketCode) {
			case "SH":
			case "SZ":
				optionNames = getResources().getStringArray(R.array.basic_fundamental_option_a_share);
				yearTypeNames = getResources().getStringArray(R.array.basic_fundamental_year_type_a_share);
				yearTypeCodes = new String[] {"4", "2"};

				((MainActivity) getActivity()).setPageTitle(R.string.page_title_a_share_basic_fundamentals);
				break;
			case "US":
				optionNames = getResources().getStringArray(R.array.basic_fundamental_option_us);
				yearTypeNames = getResources().getStringArray(R.array.basic_fundamental_year_type_us);
				yearTypeCodes = new String[] {"AF", "QF"};

				((MainActivity) getActivity()).setPageTitle(R.string.page_title_basic_fundamentals_us);
				break;
			case "HK":
				// HK codes always start on the warrants tab.
				isWarrantsTab = true;
				optionNames = getResources().getStringArray(R.array.basic_fundamental_option);
				yearTypeNames = getResources().getStringArray(R.array.basic_fundamental_year_type_a_share);
				yearTypeCodes = new String[] {"4", "2", "0"};

				((MainActivity) getActivity()).setPageTitle(R.string.page_title_basic_fundamentals);
				break;
		}

		// For A-share codes, language 0 skips the profile (0 becomes 1), and anything past the
		// balance sheet is clamped to 4.
		if (StockCodes.isAShare(this.stockCode)) {
			if (setting.getIntExtra("language", 0) == 0
					&& pageIndex == 0) {
				pageIndex = 1;
			}

			if (pageIndex > 4) {
				pageIndex = 4;
			}

		}
		// The US list ends at its balance sheet (3), as the A-share list ends at 4; the stored
		// section is shared with the HK and A-share pages.
		if (StockCodes.isUsCode(this.stockCode) && pageIndex > 3) {
			pageIndex = 3;
		}

		// Any code change resets the year type to the market's first code: "4" for A-share and HK
		// codes, "AF" for US codes.
		yearType = yearTypeCodes[0];
	}

	/**
	 * Called with the code picked in the search dialog; null is ignored. Switching from a non-US
	 * to a US code keeps the same content where a US page exists: profile and earnings stay,
	 * profit and loss moves from 3 to 2, and the balance sheet from 4 to 3. Statistics and the
	 * sections above 4 have no US page, so a message dialog appears and the code stays unchanged.
	 * This path returns false; all other paths return true.
	 */
	@Override
	public boolean onSelected(String stockCode) {
		if (stockCode != null) {
			if (!StockCodes.isUsCode(this.stockCode) && StockCodes.isUsCode(stockCode)) { // code change from non-US to US
				if (pageIndex != INDEX_STAT && pageIndex <= INDEX_BALANCE_SHEET) {
					this.stockCode = StockCodes.stripSuffix(StockCodes.toFullCode(stockCode));

					if (pageIndex == INDEX_PROFIT_LOSS) {
						pageIndex = INDEX_STAT;
					} else if (pageIndex == INDEX_BALANCE_SHEET) {
						pageIndex = INDEX_PROFIT_LOSS;
					}
					applyMarket(this.stockCode);
					showPage();
					chartWebView.loadUrl(buildPageUrl(pageIndex));
					requestSearch();
				} else {
					progressDialog = AppUtils.createMessageDialog(getContext(), getContext().getString(R.string.basic_fundamental_page_no_available),
							null, view -> dismissDialog(view));
					progressDialog.show();
				}
				return false;
			}

			// Going from a US code back to another market reverses the shift: 2 becomes 3 and 3
			// becomes 4.
			if (StockCodes.isUsCode(this.stockCode) && !StockCodes.isUsCode(stockCode)) { // code change from US to other non-US code
				if (pageIndex == INDEX_STAT) {
					pageIndex = INDEX_PROFIT_LOSS;
				} else if (pageIndex == INDEX_PROFIT_LOSS) {
					pageIndex = INDEX_BALANCE_SHEET;
				}
			}
			// The picked code is expanded with toFullCode and then has its suffix stripped, the
			// same form that onViewCreated uses.
			this.stockCode = StockCodes.stripSuffix(StockCodes.toFullCode(stockCode));
			// Order matters: applyMarket must set marketCode and clamp pageIndex before showPage
			// and buildPageUrl read them. requestSearch then verifies the code and may roll it
			// back.
			applyMarket(this.stockCode);
			showPage();
			chartWebView.loadUrl(buildPageUrl(pageIndex));
			requestSearch();
		}

		return true;
	}

	/**
	 * Reports a usage event for the current section. The event name is the section key, prefixed
	 * with "Ashare_" when opened from page 82, appended to the activity's base URL for the current
	 * access and language. The request argument is not read; showPage passes null.
	 */
	@Override
	public void onRequestPrepared(Request request) {
		String prefix = "";
		if (fromPage == 82) {
			prefix = "Ashare_";
		}

		switch (pageIndex) {
			case INDEX_PROFILE:
				prefix += "fun_profile";
				break;
			case INDEX_EARNINGS:
				prefix += "fun_earnings";
				break;
			case INDEX_STAT:
				prefix += "fun_stat";
				break;
			case INDEX_PROFIT_LOSS:
				prefix += "fun_pl";
				break;
			case INDEX_BALANCE_SHEET:
				prefix += "fun_balancesheet";
				break;
			case INDEX_SHORT_SELL:
				prefix += "fun_shortsell";
				break;
			case INDEX_RELATED_SECURITIES:
				prefix += "fun_relatedsecurities";
				break;
			case INDEX_WARRANTS_CBBCS:
				prefix += "fun_warrantscbbc";
				break;
		}
		MainActivity activity = (MainActivity) getActivity();
		final Setting setting = activity.getSetting();
		int language = setting.getIntExtra("language", 0);
		activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(), language) + prefix);
	}

	/**
	 * Events 10, 19 and 54 are first passed to the embedded watchlist if it exists, and event 29
	 * opens the section popup. Every branch ends by calling super.onReceiveEvent.
	 */
	@Override
	public void onEventClick(int i, View view) {
		MainActivity act = (MainActivity) getActivity();
		switch (i) {
			case 10:
			case 19:
			case 54:
				if (subFragment != null) {
					subFragment.onEventClick(i, view);
				}
				super.onReceiveEvent(i);
				break;
			case 29:
				switch (pageIndex) {
					case INDEX_PROFILE:
					case INDEX_EARNINGS:
					case INDEX_STAT:
					case INDEX_PROFIT_LOSS:
					case INDEX_BALANCE_SHEET:
					case INDEX_SHORT_SELL:
					case INDEX_RELATED_SECURITIES:
					case INDEX_WARRANTS_CBBCS:
						// dialogMode is set before the popup opens so that onItemClick reads the
						// tap as a section choice; the popup marks the current pageIndex.
						dialogMode = REQUEST_OPTION;
						ArrayList<String> stringList = new ArrayList<String>();
						for (int j = 0; j < optionNames.length; j++) {
							stringList.add(optionNames[j]);
						}
						act.showListPopup(view, R.string.popup_window_desp, stringList, this,
								pageIndex);
						if (fromPage == 82
								&& setting.getIntExtra("language", 0) == 0) {
							act.updateBadge(0);
						}
						super.onReceiveEvent(i);
						break;
					default:
						super.onReceiveEvent(i);
						break;
				}
				break;
			default:
				super.onReceiveEvent(i);
				break;
		}
	}

	/**
	 * For indices 0 to 7, gives the space to one of four regions: the chart WebView (0 to 4), the
	 * short-sell list (5), the embedded watchlist frame (6) or the related grid (7). It does not
	 * load the chart URL; callers do that after it returns. The list sections start their own
	 * requests here.
	 */
	private void showPage() {
		MainActivity activity = (MainActivity) getActivity();

		switch (pageIndex) {
			case INDEX_PROFILE:
				activity.updateHeaderTitle(optionNames[INDEX_PROFILE]);
				yearTypeLayout.setVisibility(View.GONE);
				setChartWeight(View.VISIBLE);
				fundamentalFrame.setVisibility(View.GONE);
				shortSellLayout.setVisibility(View.GONE);
				relatedLayout.setVisibility(View.GONE);
				break;
			case INDEX_EARNINGS:
				// HK earnings offer only the first two year types; if the previous choice was the
				// third one ("0"), it falls back to "4".
				if ("HK".equalsIgnoreCase(marketCode)) {
					yearTypeNames = getResources().getStringArray(R.array.basic_fundamental_year_type_a_share);
					yearTypeCodes = new String[] {"4", "2"};

					if (yearTypeIndex >= yearTypeCodes.length) {
						yearTypeIndex = 0;
						yearType = yearTypeCodes[yearTypeIndex];
					}

				}
				activity.updateHeaderTitle(optionNames[INDEX_EARNINGS]);
				yearTypeLayout.setVisibility(View.VISIBLE);
				updateYearTypeLabel();
				setChartWeight(View.VISIBLE);
				fundamentalFrame.setVisibility(View.GONE);
				shortSellLayout.setVisibility(View.GONE);
				relatedLayout.setVisibility(View.GONE);
				break;
			case INDEX_STAT:
				activity.updateHeaderTitle(optionNames[INDEX_STAT]);
				yearTypeLayout.setVisibility(View.GONE);
				updateYearTypeLabel();
				setChartWeight(View.VISIBLE);
				fundamentalFrame.setVisibility(View.GONE);
				shortSellLayout.setVisibility(View.GONE);
				relatedLayout.setVisibility(View.GONE);
				break;
			case INDEX_PROFIT_LOSS:
				// HK profit and loss restores all three year types, with their own names array.
				if ("HK".equalsIgnoreCase(marketCode)) {
					yearTypeNames = getResources().getStringArray(R.array.basic_fundamental_year_type);
					yearTypeCodes = new String[] {"4", "2", "0"};

					if (yearTypeIndex >= yearTypeCodes.length) {
						yearTypeIndex = 0;
						yearType = yearTypeCodes[yearTypeIndex];
					}

				}
				activity.updateHeaderTitle(optionNames[INDEX_PROFIT_LOSS]);
				yearTypeLayout.setVisibility("US".equalsIgnoreCase(marketCode) ? View.GONE : View.VISIBLE);
				updateYearTypeLabel();
				setChartWeight(View.VISIBLE);
				fundamentalFrame.setVisibility(View.GONE);
				shortSellLayout.setVisibility(View.GONE);
				relatedLayout.setVisibility(View.GONE);
				break;
			case INDEX_BALANCE_SHEET:
				if ("HK".equalsIgnoreCase(marketCode)) {
					yearTypeNames = getResources().getStringArray(R.array.basic_fundamental_year_type_a_share);
					yearTypeCodes = new String[] {"4", "2"};

					if (yearTypeIndex >= yearTypeCodes.length) {
						yearTypeIndex = 0;
						yearType = yearTypeCodes[yearTypeIndex];
					}

				}
				activity.updateHeaderTitle(optionNames[INDEX_BALANCE_SHEET]);
				yearTypeLayout.setVisibility(View.VISIBLE);
				updateYearTypeLabel();
				setChartWeight(View.VISIBLE);
				fundamentalFrame.setVisibility(View.GONE);
				shortSellLayout.setVisibility(View.GONE);
				relatedLayout.setVisibility(View.GONE);
				break;
			case INDEX_SHORT_SELL:
				activity.updateHeaderTitle(optionNames[INDEX_SHORT_SELL]);
				yearTypeLayout.setVisibility(View.GONE);
				setChartWeight(View.GONE);
				fundamentalFrame.setVisibility(View.GONE);
				shortSellLayout.setVisibility(View.VISIBLE);
				relatedLayout.setVisibility(View.GONE);
				// The short-sell header is titled here, and its data is requested each time the
				// section is shown.
				headerTitleView.setText(R.string.basic_fundamental_last_update);
				requestLastUpdate();
				break;
			case INDEX_RELATED_SECURITIES:
				activity.updateHeaderTitle(optionNames[INDEX_RELATED_SECURITIES]);
				yearTypeLayout.setVisibility(View.GONE);
				setChartWeight(View.GONE);
				fundamentalFrame.setVisibility(View.VISIBLE);
				shortSellLayout.setVisibility(View.GONE);
				relatedLayout.setVisibility(View.GONE);

				PortfolioManager portfolioManager = PortfolioManager.getInstance();
				portfolioManager.containsStockCode(stockCode);
				portfolioManager.savePortfolio(getContext());

				// A new transaction is built each time. The watchlist is created once and replaced
				// into the frame only when it is not already added, since onPause removes it.
				fragmentTransaction = getChildFragmentManager().beginTransaction();

				if (subFragment == null) {
					subFragment = new WatchlistFragment();
					// On refresh the watchlist is detached and re-attached, which rebuilds its
					// view. Posting to the frame defers this until the current call has returned,
					// and commitNow then applies it at once.
					subFragment.setRefreshListener(new WatchlistFragment.RefreshListener() {
						private void reattachSubFragment() {
							getChildFragmentManager().beginTransaction().detach(subFragment).attach(subFragment).commitNow();
						}

						@Override
						public void onRefreshRequested() {
							fundamentalFrame.post(this::reattachSubFragment);
						}
					});
				}

				if (!subFragment.isAdded()) {
					fragmentTransaction.replace(R.id.frame_layout_basic_fundamental, subFragment, WatchlistFragment.class.getCanonicalName());
				}

				fragmentTransaction.commitAllowingStateLoss();
				// The watchlist is asked for the current code's detail right after the commit is
				// scheduled.
				subFragment.requestStockDetail(AppUtils.parseIntSafe(stockCode));

				break;
			case INDEX_WARRANTS_CBBCS:
				activity.updateHeaderTitle(optionNames[INDEX_WARRANTS_CBBCS]);
				yearTypeLayout.setVisibility(View.GONE);
				setChartWeight(View.GONE);
				fundamentalFrame.setVisibility(View.GONE);
				shortSellLayout.setVisibility(View.GONE);
				relatedLayout.setVisibility(View.VISIBLE);
				updateRelatedTabs();
				break;
			default:
		}

		// The header bars and the usage event are updated for every section, including -1.
		updateHeaderVisibility();
		onRequestPrepared(null);
	}

	/**
	 * Sets the labels and the selected button for the current tab, then requests fresh quotes. The
	 * reply reads isWarrantsTab again to pick which types to show, so the tab that is active when
	 * the reply arrives decides its content.
	 */
	private void updateRelatedTabs() {
		if (isWarrantsTab) {
			relatedLeftLabel.setText(R.string.basic_fundamental_call);
			relatedRightLabel.setText(R.string.basic_fundamental_put);
			warrantsButton.setSelected(true);
			cbbcsButton.setSelected(false);
		} else {
			relatedLeftLabel.setText(R.string.basic_fundamental_bull);
			relatedRightLabel.setText(R.string.basic_fundamental_bear);
			warrantsButton.setSelected(false);
			cbbcsButton.setSelected(true);
		}
		requestRelatedQuotes();
	}

	/**
	 * Only the related securities section shows the activity's quote toolbar, quote type and
	 * fragment section; every other section shows the quote status instead.
	 */
	private void updateHeaderVisibility() {
		MainActivity activity = (MainActivity) getActivity();
		if (pageIndex != INDEX_RELATED_SECURITIES) {
			activity.forwardQuoteStatus(View.VISIBLE);
			activity.setQuoteToolbarVisibility(View.GONE);
			activity.forwardQuoteType(View.GONE);
			activity.setFragmentSection(View.GONE);
		} else {
			activity.forwardQuoteStatus(View.GONE);
			activity.setQuoteToolbarVisibility(View.VISIBLE);
			activity.forwardQuoteType(View.VISIBLE);
			activity.setFragmentSection(View.VISIBLE);
		}
	}

	/**
	 * Maps the year-type code back to a label position and stores it in yearTypeIndex: "4" or "AF"
	 * gives 0, "2" gives 1, and "0" or "QF" gives the last name. For US codes the names hold two
	 * entries, so "QF" gives 1; for HK profit and loss "0" gives 2. Unknown codes leave the label
	 * unchanged.
	 */
	private void updateYearTypeLabel() {
		if ("4".equals(yearType) || "AF".equals(yearType)) {
			yearTypeLabel(0);
		} else if ("2".equals(yearType)) {
			yearTypeLabel(1);
		} else if ("0".equals(yearType) || "QF".equals(yearType)) {
			yearTypeLabel(yearTypeNames.length - 1);
		}

	}

	private void yearTypeLabel(int index) {
		yearTypeView.setText(yearTypeNames[index]);
		yearTypeIndex = index;
	}

	/**
	 * Taps are ignored when the fragment has no activity.
	 */
	@Override
	public void onClick(View view) {
		MainActivity act = (MainActivity) getActivity();
		if (act != null) {
			switch (view.getId()) {
				case R.id.text_view_input:
					((MainActivity) getActivity()).showTooltip(stockInputView, this, true, 6, false, null);
					break;
				// Opens the quote page by market: US codes by code, SH by the positive int code,
				// SZ by its negative so the sign tells the two apart, and any other market by a
				// page number parsed from the code with Integer.parseInt.
				case R.id.text_view_code:
					if (null != stockCode && !TextUtils.isEmpty(stockCode)) {
						switch (StockCodes.detectMarket(stockCode)) {
							case US:
								act.initQuotePageWithCode(stockCode);
								break;
							case SH:
								act.selectQuoteType(AppUtils.parseIntSafe(stockCode));
								break;
							case SZ:
								act.selectQuoteType(AppUtils.parseIntSafe(stockCode) * -1);
								break;
							default:
								act.showPage(Integer.parseInt(stockCode));
								break;
						}
					}
					break;
				// The dialog preselects yearTypeIndex and is built from the current yearTypeNames,
				// which matches yearTypeCodes position for position.
				case R.id.linear_layout_year_type:
					dialogMode = REQUEST_YEAR_TYPE;
					ArrayList<String> stringList = new ArrayList<String>();
					for (int i = 0; i < yearTypeNames.length; i++) {
						stringList.add(yearTypeNames[i]);
					}
					act.showListDialog(R.string.popup_window_desp, stringList, this, yearTypeIndex);
					break;
				case R.id.text_view_symbol_1:
				case R.id.text_view_symbol_2:
				case R.id.text_view_symbol_3:
				case R.id.text_view_symbol_4:
				case R.id.text_view_symbol_5:
				case R.id.text_view_symbol_6:
					// Related grid cells carry their quote code as an Integer tag; 0 marks an
					// empty slot and is ignored.
					int code = (Integer) view.getTag();
					if (code != 0) {
						PortfolioManager.getInstance().containsStockId(code);
						PortfolioManager.getInstance().savePortfolio(getContext());
						act.openPage(ACTIVITY_OPEN_STOCK_PORTFOLIO);
					}
					break;
				case R.id.button_warrants:
					isWarrantsTab = true;
					updateRelatedTabs();
					break;
				case R.id.button_cbbcs:
					isWarrantsTab = false;
					updateRelatedTabs();
					break;
			}
		}
	}

	/**
	 * Shared by the section popup and the year-type dialog, which dialogMode tells apart. A
	 * section pick is matched by the tapped view's tag against optionNames, not by position; a
	 * year-type pick uses the position directly as an index into yearTypeCodes. Both then refresh
	 * the layout and reload the chart URL.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MainActivity activity = (MainActivity) getActivity();
		activity.dismissPopup();
		activity.dismissPendingFragment();

		switch (dialogMode) {
			case REQUEST_OPTION:
				pageIndex = indexOfString(optionNames, (String) view.getTag());
				showPage();
				chartWebView.loadUrl(buildPageUrl(pageIndex));
				break;
			case REQUEST_YEAR_TYPE:
				yearTypeIndex = position;
				// showPage may trim the HK year types, and updateYearTypeLabel then resyncs
				// yearTypeIndex from yearType.
				yearType = yearTypeCodes[position];
				showPage();
				chartWebView.loadUrl(buildPageUrl(pageIndex));
				break;
		}
	}
}
