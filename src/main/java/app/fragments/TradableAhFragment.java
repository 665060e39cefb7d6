/*
 * Shows a grid of tradable stocks for one category, which categoryForPage derives from pageId.
 * loadData sets the header and sends request 304 with that category, and onResponse2 splits the
 * returned stocks into rows of columnCount cells for the adapter. The tab buttons (pages 86 and
 * 106) and events 45, 46 and 58 change pageId, recompute the category, move the page to the front
 * of the saved page stack and reload. Tapping a cell opens the page for that stock's market.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.TradableStock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.view.BounceListView;

import app.adapter.TradablePickAdapter;
import app.theme.ThemeResourceSets;

import java.util.ArrayList;

public class TradableAhFragment extends BaseDataFragment
		implements View.OnClickListener, BounceListView.RefreshListener {

	private BounceListView listView;
	private View tabContainer;
	private Button shShzHkButton;
	private Button szHkButton;
	private TextView headerText;

	private TradablePickAdapter adapter;
	/**
	 * Each array is one grid row of columnCount cells; the last row may end with null cells.
	 */
	private ArrayList<TradableStock[]> rows;
	private ArrayList<TradableStock> stocks;
	private int columnCount;
	/**
	 * Replaced in onRestoreState from the "pageId" argument; categoryForPage never returns this
	 * initial value.
	 */
	private TradableStock.Category category = TradableStock.Category.SHHK_SB;
	private int pageId;
	private Setting setting;

	/**
	 * The fragment needs these arguments, because onRestoreState reads "pageId" from
	 * getArguments() without a null check.
	 */
	public static TradableAhFragment newInstance(int pageId) {
		TradableAhFragment fragment = new TradableAhFragment();
		Bundle args = new Bundle();
		args.putInt("pageId", pageId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 83, 105 and 106 each have their own category; every other id, including the tab id 86, falls
	 * to SH_SZ_HK_SB.
	 */
	private TradableStock.Category categoryForPage(int pageId) {
		switch (pageId) {
			case 83:
				return TradableStock.Category.SHHK_NB;
			case 105:
				return TradableStock.Category.SZHK_NB;
			case 106:
				return TradableStock.Category.SZHK_SB;
			default:
				return TradableStock.Category.SH_SZ_HK_SB;
		}
	}

	private void loadData() {
		String headerTextStr;
		// Categories without a case, such as SHHK_SB, get an empty header.
		switch (category) {
			case SHHK_NB:
				headerTextStr = getString(R.string.sh_hk_tradable_stock_header);
				break;
			case SZHK_NB:
				headerTextStr = getString(R.string.sz_hk_tradable_stock_header);
				break;
			case SH_SZ_HK_SB:
				headerTextStr = getString(R.string.sh_sz_hk_tradable_stock_header);
				break;
			case SZHK_SB:
				headerTextStr = getString(R.string.sz_hk_h_tradable_stock_header);
				break;
			default:
				headerTextStr = "";
				break;
		}
		headerText.setText(headerTextStr);

		Request request = getDefaultRequest();
		request.putExtra("category_id", category.toString());

		MainActivity parentActivity = (MainActivity) getActivity();
		parentActivity.sendRequest(request, this);
		parentActivity.showProgressDialog();

		// Called directly so that every load, including the tab and event reloads, reports its
		// tracking event.
		onRequestPrepared(request);
	}

	/**
	 * Moves pageId to the front of the saved stack. The first remove(0) drops the head, so the
	 * list must not be empty. Casting to Object removes by value, not by index. For example, [86,
	 * 12, 83] with pageId 83 becomes [12, 83], then [12], then [83, 12].
	 */
	private void updatePageStack() {
		ArrayList<Integer> ids = setting.getIntegerArrayListExtra("page_stack");
		if (ids == null) {
			return;
		}

		ids.remove(0);
		ids.remove((Object) pageId);
		ids.add(0, pageId);

		PreferenceStore.savePageStack(getActivity(), setting);
	}

	@Override
	protected Request createRequest(int requestCode) {
		Request request = new Request();
		request.setAction("TradableAHFragment");

		switch (requestCode) {
			case 0:
				request.addMainFlags(304);
				request.putExtra(
						"language",
						((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
				return request;
		}

		// Any other code gets a request that has only its action set.
		return request;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_tradable_ah, parent, false);

		listView = (BounceListView) contentView.findViewById(R.id.bounce_list_view);
		tabContainer = contentView.findViewById(R.id.layout_tab_container);
		shShzHkButton = (Button) contentView.findViewById(R.id.button_sh_sz_hk);
		szHkButton = (Button) contentView.findViewById(R.id.button_sz_hk);

		return contentView;
	}

	@Override
	protected void onViewCreated(View contentView) {
		MainActivity activity = (MainActivity) getActivity();
		// Rows, stocks and adapter are created once and kept when the view is rebuilt, so earlier
		// data survives until the next response.
		if (rows == null) {
			rows = new ArrayList<TradableStock[]>();
			stocks = new ArrayList<TradableStock>();
			adapter = new TradablePickAdapter(getActivity(), rows, this);
		}

		// Rows have 4 cells when the activity has two pages and 3 otherwise; onResponse2 uses this
		// to size each row.
		if (activity.getPageCount() == 2) {
			columnCount = 4;
		} else {
			columnCount = 3;
		}
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);

		MainActivity activity = ((MainActivity) getActivity());
		setting = activity.getSetting();
		pageId = getArguments().getInt("pageId");
		category = categoryForPage(pageId);
	}

	@Override
	public void onReceiveEvent(int eventId) {
		switch (eventId) {
			// Events 45 and 58 fix a single category, hide the tabs and load directly. Event 46
			// restores the saved tab (86 by default) and clicks its button, so onClick does the
			// load and the page-stack update.
			case 45:
				pageId = 83;
				category = categoryForPage(pageId);
				updatePageStack();
				((MainActivity) getActivity()).updateFragmentTab(R.string.sh_hk_sh_header);
				tabContainer.setVisibility(View.GONE);
				loadData();
				break;
			case 46:
				pageId = setting.getIntExtra("tradable_stock_nb_tab", 86);
				category = categoryForPage(pageId);
				updatePageStack();
				((MainActivity) getActivity()).updateFragmentTab(R.string.sh_hk_hk_header);
				tabContainer.setVisibility(View.VISIBLE);
				if (pageId == 106) {
					szHkButton.performClick();
				} else {
					shShzHkButton.performClick();
				}
				break;
			case 58:
				pageId = 105;
				category = categoryForPage(pageId);
				updatePageStack();
				((MainActivity) getActivity()).updateFragmentTab(R.string.sh_hk_sh_header);
				tabContainer.setVisibility(View.GONE);
				loadData();
				break;
			default:
				super.onReceiveEvent(eventId);
				break;
		}
	}

	@Override
	protected void onBindViews(View contentView) {
		listView.setOnRefreshListener(this);
		// The header is added before setAdapter, because older ListView versions reject headers
		// added after the adapter. headerText must be set here before loadData writes to it.
		View headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.list_item_header_tradable_ah,
				listView,
				false);
		listView.addHeaderView(headerView);
		headerText = (TextView) headerView.findViewById(R.id.text_view_tradable_share_header);

		listView.setAdapter(adapter);

		shShzHkButton.setOnClickListener(this);
		szHkButton.setOnClickListener(this);

		MainActivity activity = (MainActivity) getActivity();
		// Sets tab labels, flags and theme colors per category; only the default branch shows the
		// tab container.
		switch (category) {
			case SHHK_NB:
				activity.updateFragmentTab(R.string.sh_hk_sh_header);
				activity.setLandingVisible(true);
				activity.setFragmentFlag(false);
				activity.setThirdTabFlag(true);

				activity.updateNewsTab(ThemeResourceSets.whitePurpleColors[AppUtils.marketType]);
				activity.setFragmentIndex(ThemeResourceSets.whiteDarkPinkColors[AppUtils.marketType]);
				activity.setThirdTabColor(ThemeResourceSets.whitePurpleColors[AppUtils.marketType]);

				tabContainer.setVisibility(View.GONE);
				break;
			case SZHK_NB:
				activity.updateFragmentTab(R.string.sh_hk_sh_header);
				activity.setLandingVisible(true);
				activity.setFragmentFlag(true);
				activity.setThirdTabFlag(false);

				activity.updateNewsTab(ThemeResourceSets.whitePurpleColors[AppUtils.marketType]);
				activity.setFragmentIndex(ThemeResourceSets.whitePurpleColors[AppUtils.marketType]);
				activity.setThirdTabColor(ThemeResourceSets.whiteDarkPinkColors[AppUtils.marketType]);

				tabContainer.setVisibility(View.GONE);
				break;
			default:
				activity.setLandingVisible(false);
				activity.setFragmentFlag(true);
				activity.setThirdTabFlag(true);

				activity.updateNewsTab(ThemeResourceSets.whiteDarkPinkColors[AppUtils.marketType]);
				activity.setFragmentIndex(ThemeResourceSets.whitePurpleColors[AppUtils.marketType]);
				activity.setThirdTabColor(ThemeResourceSets.whitePurpleColors[AppUtils.marketType]);

				activity.updateFragmentTab(R.string.sh_hk_hk_header);
				tabContainer.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void onRequestPrepared(Request request) {
		switch (request.getMainFlags()) {
			case 304:
				String trackingStr = null;
				// The tracking name depends only on pageId, so any page other than 83, 105 or 106
				// reports "Ashare_tradable_HK".
				if (pageId == 83) {
					trackingStr = "Ashare_tradable_A";
				} else if (pageId == 105) {
					trackingStr = "SZ_Ashare_tradable_A";
				} else if (pageId == 106) {
					trackingStr = "SZ_Ashare_tradable_HK";
				} else {
					trackingStr = "Ashare_tradable_HK";
				}

				MainActivity parentActivity = (MainActivity) getActivity();
				int lang = parentActivity.getSetting().getIntExtra("language", 0);
				parentActivity.reportEvent(parentActivity.getBaseUrl(parentActivity.hasFullAccess(), lang) + trackingStr);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.logInfo("TradableAHFragment", "onresume: page=" + pageId);
		// The tab pages reload through their button clicks, which also set the selected state and
		// persist the tab.
		if (pageId == 86) {
			shShzHkButton.performClick();
		} else if (pageId == 106) {
			szHkButton.performClick();
		} else {
			loadData();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		switch (id) {
			case R.id.button_sh_sz_hk:
				pageId = 86;
				shShzHkButton.setSelected(true);
				szHkButton.setSelected(false);
				setting.putExtra("tradable_stock_nb_tab", pageId);
				PreferenceStore.saveTradableStockTab(getActivity(), setting);
				category = categoryForPage(pageId);
				loadData();
				updatePageStack();
				break;
			case R.id.button_sz_hk:
				pageId = 106;
				shShzHkButton.setSelected(false);
				szHkButton.setSelected(true);
				setting.putExtra("tradable_stock_nb_tab", pageId);
				PreferenceStore.saveTradableStockTab(getActivity(), setting);
				category = categoryForPage(pageId);
				loadData();
				updatePageStack();
				break;
			case R.id.relative_layout_live_pick_1:
			case R.id.relative_layout_live_pick_2:
			case R.id.relative_layout_live_pick_3:
			case R.id.relative_layout_live_pick_4:
				// The cell tag holds the stock code. A tag longer than 6 characters loses its
				// first character, and Integer.valueOf throws if what is left is not a number.
				String tag = (String) view.getTag();
				if (tag.length() > 6) {
					tag = tag.substring(1);
				}
				int code = Integer.valueOf(tag);
				// Shenzhen A-share codes are kept as negative numbers
				if (AppUtils.parseMarket(tag) == AppConstants.MarketType.SZA) {
					code *= -1;
				}
				setting.getIntExtra("default_quote_type", 2);
				PortfolioManager.getInstance().containsStockId(code);
				PortfolioManager.getInstance().savePortfolio(getContext());
				StockCodes.Market market = StockCodes.detectMarket("" + code);
				MainActivity activity = (MainActivity) getActivity();
				// This local pageId shadows the field, so the fragment's own page does not change;
				// the opened page is saved as "last_access_page".
				int pageId = activity.getPageForMarket(market);
				activity.openPage(pageId);
				setting.putExtra("last_access_page", pageId);
				break;
		}
	}

	@Override
	public void onResponse2(Response response) {
		((MainActivity) getActivity()).dismissLoadingDialog();
		// Status 0 or 6 replaces the rows, and 6 leaves them empty. Any other status keeps the
		// previous rows and only stops the refresh indicator.
		if (response.getIntExtra("status", 5) == 0
				|| response.getIntExtra("status", 5) == 6) {
			rows.clear();
			stocks.clear();

			if (response.getIntExtra("status", 5) != 6) {
				// Cells fill left to right, and a new row starts whenever stockCount wraps to 0.
				// For example, 7 stocks with columnCount 3 give [s0 s1 s2], [s3 s4 s5] and [s6
				// null null].
				ArrayList<TradableStock> keyDatas = response.getParcelableArrayListExtra("body");
				stocks.addAll(keyDatas);

				if (stocks != null) {
					int stockCount = 0;
					for (int i = 0; i < stocks.size(); ++i) {
						if (stockCount == 0) {
							TradableStock[] row = new TradableStock[columnCount];
							rows.add(row);
						}
						rows.get(rows.size() - 1)[stockCount] = stocks.get(i);

						stockCount++;
						if (stockCount == columnCount) {
							stockCount = 0;
						}
					}
				}
			}
			adapter.notifyDataSetChanged();
		}

		// The refresh indicator is stopped for every status, including failures that keep the old
		// rows.
		if (listView.isRefreshing()) {
			listView.setRefreshing(false);
		}
	}
}
