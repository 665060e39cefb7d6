package com.valletro.mwinner.fragment;

import android.content.res.Configuration;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;
import app.adapter.ExpandableWrapperAdapter;
import app.adapter.SectionedListAdapter;
import app.adapter.StockListAdapter;
import app.dialog.input.StockInputFragment;
import app.model2.DataField;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.TouchInterceptor;

import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * Fragment for the stock list pages chosen by pageType. pageType decides which request is sent,
 * which preference keys hold the positions and sort order, and which market label is shown.
 */
public class WatchlistFragment2 extends BaseDataFragment implements AdapterView.OnItemClickListener,
		SectionedListAdapter.ExpandListener, View.OnClickListener, AbsListView.OnScrollListener,
		StockInputFragment.SelectionListener, TouchInterceptor.DragListener, AdapterView.OnItemLongClickListener {

	/**
	 * Holds Integer codes, except on page 125 where it holds String codes. The casts in fetchData
	 * and removeStock depend on this.
	 */
	private ArrayList<Object> codeList;

	private ArrayList<Object> itemList;

	private ArrayList<Stock> stockList;

	private ArrayList<Stock> stockListBackup;

	private Setting settings;

	private int pageType;

	private int[] dataTypeIndexes;

	private Map<CharSequence, Object> constituentsMap;

	private CharSequence[] dataTypeLabels;

	private int[] columnIndexes;

	private String[] categoryNames;

	private View headerView1;

	private Button actionButton;

	private View headerView2;

	private View hintView;

	private TextView changeLabel;

	private ExpandableWrapperAdapter<Stock, Object> stockAdapter2;

	/**
	 * Only dataIndex[0] is used, as an index into columnIndexes. A null array returns at once; an
	 * empty one throws.
	 */
	private void fetchData(boolean updateOnly, int... dataIndex) {
		if (dataIndex == null) {
			return;
		}

		// Unwrap to the underlying stock list adapter
		ListAdapter adapter = stockAdapter2.getWrappedAdapterAt(0);
		// Strips every wrapping adapter so setMode reaches the base adapter. If the innermost one
		// is not a StockListAdapter, the mode is left as it was.
		while (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof StockListAdapter) {
			((StockListAdapter) adapter).setMode(columnIndexes[dataIndex[0]]);
		}

		switch (pageType) {
		case 1: {
			Request request = getRequest(19);

			// Columns 0 and 1 share type_id 1. Any other column sends no type_id.
			switch (columnIndexes[dataIndex[0]]) {
			case 0:
			case 1:
				request.putExtra("type_id", 1);
				break;
			case 2:
				request.putExtra("type_id", 2);
				break;
			case 3:
				request.putExtra("type_id", 3);
				break;
			}

			if (pageType == 76) {
				request.putExtra("quality", 1);
			} else {
				// Quality is 1 without full access, else 0. https is true only for https_control 4
				// or 7, and false when there is no app version.
				request.putExtra("quality", !((MainActivity) getActivity()).hasFullAccess() ? 1 : 0);
				request.putExtra("https", ((MainActivity) getActivity()).getAppVersion() != null && (
					((MainActivity) getActivity()).getAppVersion().getIntExtra("https_control", 0) == 4
					 || ((MainActivity) getActivity()).getAppVersion().getIntExtra("https_control", 0) == 7));
			}

			// Copied into a typed list for the request. A non-Integer entry throws
			// ClassCastException here.
			ArrayList<Integer> codesCopy = new ArrayList<Integer>();
			for (Object c : codeList) {
				codesCopy.add((Integer) c);
			}
			request.putIntegerArrayListExtra("code_list", codesCopy);

			((MainActivity) getActivity()).sendRequest(request, this);

			onRequestPrepared(request);

			break;
		}
		case 76: {
			ArrayList<Integer> codeList2 = new ArrayList<Integer>();
			for (Object c : codeList) {
				codeList2.add((Integer) c);
			}
			Request request = getRequest(10);
			request.putExtra("code_list", codeList2);
			((MainActivity) getActivity()).sendRequest(request, this);

			onRequestPrepared(request);

			break;
		}
		case 125: {
			ArrayList<String> codeList2 = new ArrayList<String>();
			for (Object c : codeList) {
				codeList2.add((String) c);
			}
			Request request = getRequest(13);
			request.putExtra("code_list", codeList2);
			((MainActivity) getActivity()).sendRequest(request, this);

			onRequestPrepared(request);

			break;
		}
		case 126: {
			Request request = getRequest(15);
			request.putExtra("language", settings.getIntExtra("language", 0));
			((MainActivity) getActivity()).sendRequest(request, this);

			// updateOnly matters only for pages 126 and 127. An update sends the request but skips
			// onRequestPrepared.
			if (!updateOnly) {
				onRequestPrepared(request);
			}
			break;
		}
		case 127: {
			Request request = getRequest(16);
			request.putExtra("language", settings.getIntExtra("language", 0));
			((MainActivity) getActivity()).sendRequest(request, this);

			if (!updateOnly) {
				onRequestPrepared(request);
			}
			break;
		}
		// Other pages send no request. They redraw the current data and report the current
		// request.
		default:
			addExchangeRateViews();

			stockAdapter2.notifyDataSetChanged();

			onRequestPrepared(getCurrentRequest());

			break;
		}

		// Column labels follow the selected column on every page type.
		updateColumnLabels(columnIndexes[dataIndex[0]]);
	}

	/**
	 * A full load, so onRequestPrepared runs on every page type.
	 */
	private void refreshData(int... dataIndex) {
		fetchData(false, dataIndex);
	}

	/**
	 * Clears the adapter first, then removes the stock from every list that exists, then reloads
	 * the page.
	 */
	private void removeStock(Stock stock) {
		stockAdapter2.clearAll();

		Object temp;
		// Page 125 keeps String codes, so the value removed is derived from the String code.
		if (pageType == 125) {
			String code = stock.getStringExtra("code");
			temp = Splitter.on(".").omitEmptyStrings().split(code).iterator().next();
		} else {
			int code = stock.getIntExtra("code", 0);
			// Codes below 600000 are kept negated in the code list of this page
			if (pageType == 76 && code > 0 && code < 600000) {
				temp = code * -1;
			} else {
				temp = Integer.valueOf(code);
			}
		}
		if (codeList != null) {
			// temp is declared as Object, so this calls remove(Object) and removes by value. An
			// int here would remove by index instead.
			codeList.remove(temp);
		}
		if (stockList != null) {
			stockList.remove(stock);
		}
		if (stockListBackup != null) {
			stockListBackup.remove(stock);
		}
		if (itemList != null) {
			itemList.remove(temp);
		}

		if (pageType == 76) {
			ArrayList<Integer> codeCopyList = new ArrayList<Integer>();
			for (Object c : codeList) {
				codeCopyList.add((Integer) c);
			}
		} else if (pageType == 125) {
			ArrayList<String> codeCopyList = new ArrayList<String>();
			for (Object c : codeList) {
				codeCopyList.add((String) c);
			}
		} else {
			ArrayList<Integer> codeCopyList = new ArrayList<Integer>();
			for (Object c : codeList) {
				codeCopyList.add((Integer) c);
			}
		}

		// Only the first entry of dataTypeIndexes picks the column.
		refreshData(dataTypeIndexes);
	}

	/**
	 * Shown once: the flag is saved after the first showing, and pages 16 and 17 never show it.
	 */
	private void showHintPopup() {
		if (!settings.getBooleanExtra("watchlist_popup_hint", false)
				&& pageType != 16
				&& pageType != 17
				&& hintView != null) {
			hintView.setVisibility(View.VISIBLE);

			Animation anim = new AlphaAnimation(1f, 0f);
			anim.setDuration(500);
			anim.setRepeatCount(0);
			anim.setFillAfter(true);
			// Stays fully visible for 3000 ms, then fades over 500 ms. setFillAfter keeps it
			// transparent, though its visibility stays VISIBLE.
			anim.setStartOffset(3000);
			hintView.setAnimation(anim);
			anim.start();

			settings.putExtra("watchlist_popup_hint", true);
		}
	}

	/**
	 * Pages 76, 126, 127 and 128.
	 */
	private boolean isSpecialListType() {
		switch(pageType) {
		case 76:
		case 126:
		case 127:
		case 128:
			return true;
		}

		return false;
	}

	/**
	 * Posted so the scroll runs after layout, when the view's bounds are known.
	 */
	private final void scrollToCenter(final HorizontalScrollView scrollView, final View view) {
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				// Centres the view. Example: left 300, right 500, width 400 gives (800 - 400) / 2
				// = 200.
				int x = (view.getLeft() + view.getRight() - scrollView.getWidth()) / 2;
				scrollView.smoothScrollTo(x, 0);
			}
		});
	}

	/**
	 * Prints New York time with the zone abbreviation. Any failure gives an empty string.
	 */
	private String formatTime(long millis) {
		try {
			return DateTimeFormat.forPattern("yyyy/MM/dd HH:mm z").withLocale(Locale.US).withZone(DateTimeZone.forID("America/New_York")).print(millis);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Reads field 30001 of each entry under the given key. A missing list gives an empty result.
	 */
	private ArrayList<Integer> parseCodeIds(String codes) {
		ArrayList<Integer> codeIds = new ArrayList<Integer>();
		List<DataField> codeArray = AppUtils.getListFromMap(constituentsMap, codes);

		if (codeArray != null) {
			for (int i = 0; i < codeArray.size(); i++) {
				codeIds.add(Integer.valueOf(codeArray.get(i).getInt(30001)));
			}
		}

		return codeIds;
	}

	/**
	 * Matches case-insensitively and returns unknown codes unchanged. A null currency throws.
	 */
	private String getCurrencyName(String currency) {
		if (currency.equalsIgnoreCase("HKD")) {
			return getString(R.string.currency_hkd);
		} else if (currency.equalsIgnoreCase("RMB")) {
			return getString(R.string.currency_rmb);
		} else if (currency.equalsIgnoreCase("CAD")) {
			return getString(R.string.currency_cad);
		} else if (currency.equalsIgnoreCase("USD")) {
			return getString(R.string.currency_usd);
		} else if (currency.equalsIgnoreCase("GBP")) {
			return getString(R.string.currency_gbp);
		} else if (currency.equalsIgnoreCase("JPY")) {
			return getString(R.string.currency_jpy);
		} else if (currency.equalsIgnoreCase("EUR")) {
			return getString(R.string.currency_eur);
		} else {
			return currency;
		}
	}

	/**
	 * keys[0] is the category position key and keys[1] the data type key. Either stays null when
	 * the page has none. Zoom mode uses the _zoom variants.
	 */
	private String[] getPositionPrefKeys() {
		String[] keys = new String[] { null, null };

		if (settings.getBooleanExtra("zoom", false)) {
			switch(pageType) {
			case 1:
				keys[1] = "latest_search_data_type_position_zoom";
				break;
			case 76:
				keys[1] = "a_share_latest_search_data_type_position_zoom";
				break;
			case 78:
			case 87:
			case 107:
			case 108:
				keys[0] = "top_20_sz_h_share_category_pos_zoom";
				keys[1] = "top_20_sz_h_share_date_type_pos_zoom";
				break;
			case 80:
				keys[0] = "a_share_index_category_pos_zoom";
				keys[1] = "a_share_index_data_type_pos_zoom";
				break;
			case 100:
				keys[1] = "us_share_data_type_pos_zoom";
				break;
			case 16:
				keys[0] = "related_cbbcs_position_zoom";
				keys[1] = "related_cbbcs_data_type_position_zoom";
				break;
			case 17:
				keys[0] = "related_warrants_position_zoom";
				keys[1] = "related_warrants_data_type_position_zoom";
				break;
			case 25:
				keys[0] = "_52_week_high_low_position_zoom";
				keys[1] = "_52_week_high_low_data_type_position_zoom";
				break;
			case 26:
				keys[0] = "industry_top20_type_position_zoom";
				keys[1] = "industry_top20_data_type_position_zoom";
				break;
			case 9:
				keys[0] = "top20_market_category_position_zoom";
				keys[1] = "top20_data_type_position_zoom";
				break;
			case 10:
				keys[0] = "indices_constituent_type_position_zoom";
				keys[1] = "indices_constituent_data_type_position_zoom";
				break;
			case 11:
				keys[0] = "industry_constituent_type_position_zoom";
				keys[1] = "industry_constituent_data_type_position_zoom";
				break;
			case 12:
				keys[0] = "etf_type_position_zoom";
				keys[1] = "etf_data_type_position_zoom";
				break;
			case 109:
				keys[0] = "leveraged_inverse_etfs_category_pos_zoom";
				keys[1] = "leveraged_inverse_etfs_data_type_pos_zoom";
				break;
			case 125:
				keys[1] = "us_latest_search_data_type_position_zoom";
				break;
			case 126:
				keys[1] = "us_china_concept_data_type_position_zoom";
				break;
			case 127:
				keys[1] = "us_most_viewed_data_type_position_zoom";
				break;
			case 128:
				keys[0] = "us_most_leading_type_position_zoom";
				keys[1] = "us_most_leading_data_type_position_zoom";
				break;
			}
		} else {
			switch(pageType) {
			case 1:
				keys[1] = "latest_search_data_type_position";
				break;
			case 76:
				keys[1] = "a_share_latest_search_data_type_position";
				break;
			case 78:
			case 87:
			case 107:
			case 108:
				keys[0] = "top_20_sz_h_share_category_pos";
				keys[1] = "top_20_sz_h_share_date_type_pos";
				break;
			case 80:
				keys[0] = "a_share_index_category_pos";
				keys[1] = "a_share_index_data_type_pos";
				break;
			case 100:
				keys[1] = "us_share_data_type_pos";
				break;
			case 16:
				keys[0] = "related_cbbcs_position";
				keys[1] = "related_cbbcs_data_type_position";
				break;
			case 17:
				keys[0] = "related_warrants_position";
				keys[1] = "related_warrants_data_type_position";
				break;
			case 25:
				keys[0] = "_52_week_high_low_position";
				keys[1] = "_52_week_high_low_data_type_position";
				break;
			case 26:
				keys[0] = "industry_top20_type_position";
				keys[1] = "industry_top20_data_type_position";
				break;
			case 9:
				keys[0] = "top20_market_category_position";
				keys[1] = "top20_data_type_position";
				break;
			case 10:
				keys[0] = "indices_constituent_type_position";
				keys[1] = "indices_constituent_data_type_position";
				break;
			case 11:
				keys[0] = "industry_constituent_type_position";
				keys[1] = "industry_constituent_data_type_position";
				break;
			case 12:
				keys[0] = "etf_type_position";
				keys[1] = "etf_data_type_position";
				break;
			case 109:
				keys[0] = "leveraged_inverse_etfs_category_pos";
				keys[1] = "leveraged_inverse_etfs_data_type_pos";
				break;
			case 125:
				keys[1] = "us_latest_search_data_type_position";
				break;
			case 126:
				keys[1] = "us_china_concept_data_type_position";
				break;
			case 127:
				keys[1] = "us_most_viewed_data_type_position";
				break;
			case 128:
				keys[0] = "us_most_leading_type_position";
				keys[1] = "us_most_leading_data_type_position";
				break;
			}
		}

		return keys;
	}

	/**
	 * Types 0 to 9 give two sort fields and type 10 gives one. Any other type gives null.
	 */
	private String[] getSortFieldsForType(int type) {
		switch(type) {
		case 0:
			return new String[] { "change", "pct_change" };
		case 1:
			return new String[] { "volume", "turnover" };
		case 2:
			return new String[] { "pe", "yield" };
		case 3:
			return new String[] { "premium_pct", "nav_hk" };
		case 4:
			return new String[] { "market_cap", "10_day_change" };
		case 5:
			return new String[] { "1_month_change", "2_month_change" };
		case 6:
			return new String[] { "high", "52_week_high" };
		case 7:
			return new String[] { "high", "high_pct_chg" };
		case 8:
			return new String[] { "low", "52_week_low" };
		case 9:
			return new String[] { "low", "low_pct_chg" };
		case 10:
			return new String[] { "volume" };
		}

		return null;
	}

	/**
	 * Empty unless the watchlist can be used and the screen is in portrait. Each part starts with
	 * a "|" separator.
	 */
	private String buildTradeHeader() {
		StringBuilder sb = new StringBuilder();
		String marketText = getMarketTag();

		if (marketText == null) {
			sb.append("|").append(getString(R.string.trading_third_party));
		} else {
			sb.append("|").append(getString(R.string.quote_trade_now)).append("|").append(marketText);
		}

		if (canUseWatchlist() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return sb.toString();
		} else {
			return "";
		}
	}

	/**
	 * Null for page types not listed. Zoom mode uses separate keys.
	 */
	private String getSortingPrefKey() {
		if (settings.getBooleanExtra("zoom", false)) {
			switch(pageType) {
			case 1:
				return "latest_search_sorting_zoom";
			case 76:
				return "latest_search_sorting_sh_zoom";
			case 78:
			case 87:
			case 107:
			case 108:
				return "top_20_sz_h_share_sorting_zoom";
			case 80:
				return "a_share_watch_list_sorting_zoom";
			case 100:
				return "us_share_watch_list_sorting_zoom";
			case 16:
				return "related_warrants_sorting_zoom";
			case 17:
				return "related_cbbcs_sorting_zoom";
			case 25:
				return "_52_week_high_low_sorting_zoom";
			case 26:
				return "industry_top20_sorting_zoom";
			case 9:
				return "top20_sorting_zoom";
			case 10:
				return "indices_constituent_sorting_zoom";
			case 11:
				return "industry_constituent_sorting_zoom";
			case 12:
				return "etf_sorting_zoom";
			case 109:
				return "leveraged_inverse_etfs_sorting_zoom";
			case 125:
				return "us_latest_search_sorting_zoom";
			case 126:
				return "us_china_concept_sorting_zoom";
			case 127:
				return "us_most_viewed_sorting_zoom";
			case 128:
				return "us_most_leading_sorting_zoom";
			}
		} else {
			switch(pageType) {
			case 1:
				return "latest_search_sorting";
			case 76:
				return "latest_search_sorting_sh";
			case 78:
			case 87:
			case 107:
			case 108:
				return "top_20_sz_h_share_sorting";
			case 80:
				return "a_share_watch_list_sorting";
			case 100:
				return "us_share_watch_list_sorting";
			case 16:
				return "related_warrants_sorting";
			case 17:
				return "related_cbbcs_sorting";
			case 25:
				return "_52_week_high_low_sorting";
			case 26:
				return "industry_top20_sorting";
			case 9:
				return "top20_sorting";
			case 10:
				return "indices_constituent_sorting";
			case 11:
				return "industry_constituent_sorting";
			case 12:
				return "etf_sorting";
			case 109:
				return "leveraged_inverse_etfs_sorting";
			case 125:
				return "us_latest_search_sorting";
			case 126:
				return "us_china_concept_sorting";
			case 127:
				return "us_most_viewed_sorting";
			case 128:
				return "us_most_leading_sorting";
			}
		}

		return null;
	}

	/**
	 * The first matching market wins. A page matching none gets null, and buildTradeHeader then
	 * shows the third-party text.
	 */
	private String getMarketTag() {
		if (isHongKongType()) {
			return AppUtils.getMarketLabelByCode(getContext(), "HK");
		} else if (isChinaType()) {
			return AppUtils.getMarketLabelByCode(getContext(), "CN");
		} else if (isUsType()) {
			return AppUtils.getMarketLabelByCode(getContext(), "US");
		} else {
			return null;
		}
	}

	/**
	 * Does nothing once the fragment is detached. Quality is always 1 here.
	 */
	private void requestCodeQuotes(ArrayList<String> codeArray) {
		if (getActivity() == null) {
			return;
		}

		Request request = getRequest(20);
		request.putExtra("language", settings.getIntExtra("language", 0));
		request.putExtra("code_list", codeArray);
		request.putExtra("quality", 1);
		((MainActivity) getActivity()).sendRequest(request, this);
	}

	/**
	 * Category 0 sends "Q" and any other index sends "K". The index also picks the page title from
	 * categoryNames.
	 */
	private void requestCategoryData(int... categoryIndex) {
		Request request = getRequest(4);
		request.putExtra("category_id", categoryIndex[0] == 0 ? "Q" : "K");
		((MainActivity) getActivity()).setPageTitle(categoryNames[categoryIndex[0]]);

		// Kept as 8 unless a StockListAdapter is found.
		int mode = 8;
		if (categoryIndex[0] == 0) {
			// Category 0 ends with column 6, the others with column 8.
			columnIndexes = new int[] { 0, 1, 6 };
			dataTypeLabels = new String[] { getString(R.string.data_type_chg_chg_pct),
					getString(R.string.data_type_volume_turnover),
					getString(R.string.data_type_today_52w_hi) };
		} else {
			columnIndexes = new int[] { 0, 1, 8 };
			dataTypeLabels = new String[] { getString(R.string.data_type_chg_chg_pct),
					getString(R.string.data_type_volume_turnover),
					getString(R.string.data_type_today_52w_lo) };
		}

		ListAdapter adapter = stockAdapter2.getWrappedAdapterAt(0);
		while (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof StockListAdapter) {
			StockListAdapter listAdapter = (StockListAdapter) adapter;
			int currentMode = listAdapter.getMode();
			// Map the high/low modes onto the ones of the selected category
			switch (currentMode) {
			case 6:
			case 8:
				// A high/low mode of 6 or 8 becomes 6 for category 0. Otherwise it stays 8.
				if (categoryIndex[0] == 0) {
					mode = 6;
				}
				break;
			case 7:
			case 9:
				// Modes 7 and 9 become 7 for category 0, else 9.
				mode = categoryIndex[0] == 0 ? 7 : 9;
				break;
			default:
				mode = currentMode;
				break;
			}
			listAdapter.setMode(mode);
			updateColumnLabels(mode);
		}

		// Quality is 2 without full access, else 0.
		request.putExtra("quality", !((MainActivity) getActivity()).hasFullAccess() ? 2 : 0);
		((MainActivity) getActivity()).sendRequest(request, this);
		((MainActivity) getActivity()).refreshActionBar();
		onRequestPrepared(request);
	}

	private boolean isShenzhenHkType() {
		return pageType == 78
				|| pageType == 87
				|| pageType == 107
				|| pageType == 108;
	}

	/**
	 * Pages 78 and 107 are also Shenzhen-HK pages, so both checks are true for them.
	 */
	private boolean isChinaType() {
		return pageType == 76
				|| pageType == 78
				|| pageType == 80
				|| pageType == 107;
	}
}
