/*
 * Builds the news category menu as a sectioned list and opens the chosen news page. onRestoreState
 * reads the page type (5 for the news menu, 81 for the A-share news menu) from the activity's
 * settings. onViewCreated uses that type to build the menu items once, and onBindViews attaches
 * the resulting adapter. onItemClick maps the clicked list position to a category code, stores the
 * choice through AppUtils.initNewsSetting and opens the next page. Event 50 switches between the
 * two menu pages, and each resume reports a page-view URL.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.model.MenuItem;
import com.valletro.mwinner.model.Setting;

import app.theme.ThemeResourceSets;

import app.adapter.CompositeSectionAdapter;
import app.adapter.IndexedListAdapter;
import app.adapter.MenuAdapter2;

import java.util.ArrayList;
import java.util.List;

public class NewsMenuFragment extends BaseDataFragment implements AdapterView.OnItemClickListener {

	/**
	 * Category codes indexed by list position on the news menu: 19 entries, namely null, 12 codes
	 * matching the 12 news items, null, then 5 codes matching the 5 price items. The null slots
	 * line up with the two section header rows.
	 */
	public static String[] newsMenuCodes = new String[] { null, "71", "mostread", "61", "65", "64", "66", "68", "101",
			"102", "103", "104", "61", null, "86", "88", "87", "89", "90" };

	/**
	 * Codes for the A-share menu (page 81): a leading null for its single header, then one code
	 * for each of its four items.
	 */
	public static String[] ashareMenuCodes = new String[] { null, "all", "2", "3", "all" };
	/**
	 * Shared settings from MainActivity; onItemClick writes the chosen news options here, and
	 * event 50 writes the last page accessed.
	 */
	private Setting settings;
	/**
	 * Either 5 or 81; it decides which items are built, which code array is used and which report
	 * path is sent.
	 */
	private int pageType;
	private List<MenuItem> newsMenuItems;
	private List<MenuItem> priceMenuItems;

	private ListView listView;

	/**
	 * Built once with the item lists, and kept so a recreated view reattaches the same adapter in
	 * onBindViews.
	 */
	private ListAdapter adapter;

	@Override
	protected Request createRequest(int headerId) {
		// No request is built; the menu content comes entirely from the local item lists.
		return null;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.fragment_news, container, false);

		listView = content.findViewById(R.id.bounce_list_view);
		return content;
	}

	@Override
	protected void onViewCreated(View view) {
		// The lists and adapter are built only on the first call, so a later view creation keeps
		// the existing adapter.
		if (newsMenuItems == null) {
			newsMenuItems = new ArrayList<>();

			// The A-share page fills the first section with four items and leaves the price
			// section empty; any other page type gets 12 news items and 5 price items.
			if (pageType == 81) {
				// Each theme resource array is indexed by AppUtils.marketType, so the item picks
				// the resource for the current market.
				newsMenuItems.add(new MenuItem(R.string.news_all_news,
						ThemeResourceSets.aShareNewsChinaAllNewsIds[AppUtils.marketType], false, 6));
				newsMenuItems.add(new MenuItem(R.string.news_china_market_top_news,
						ThemeResourceSets.aShareNewsChinaTopNewsIds[AppUtils.marketType], false, 6));
				newsMenuItems.add(new MenuItem(R.string.news_china_economy,
						ThemeResourceSets.aShareNewsChinaEconomyIds[AppUtils.marketType], false, 6));
				newsMenuItems.add(new MenuItem(R.string.news_china_a_share_news,
						ThemeResourceSets.aShareNewsChinaANewsIds[AppUtils.marketType], false, 6));
			} else {
				newsMenuItems.add(new MenuItem(R.string.news_news_alert,
						ThemeResourceSets.newsAlertIds[AppUtils.marketType], false, 6));
				newsMenuItems.add(new MenuItem(R.string.news_most_read_news,
						ThemeResourceSets.mostReadIds[AppUtils.marketType], false, 6));
				newsMenuItems.add(new MenuItem(R.string.news_all_cat,
						ThemeResourceSets.allNewsIds[AppUtils.marketType], false, 6));
				newsMenuItems.add(new MenuItem(R.string.news_latest_news,
						ThemeResourceSets.realTimeNewsIds[AppUtils.marketType], false, 6));
				newsMenuItems.add(new MenuItem(R.string.news_analysts_views,
						ThemeResourceSets.bReportIds[AppUtils.marketType], false, 6));
				newsMenuItems.add(new MenuItem(R.string.news_market_intelligence,
						ThemeResourceSets.gossipIds[AppUtils.marketType], false, 6));
				newsMenuItems.add(new MenuItem(R.string.news_technical_analysis,
						ThemeResourceSets.skillIds[AppUtils.marketType], false, 6));
				newsMenuItems.add(new MenuItem(R.string.news_result_announcement,
						ThemeResourceSets.reportIds[AppUtils.marketType], false, 6));
				newsMenuItems.add(new MenuItem(R.string.news_research_report,
						ThemeResourceSets.bReportIds[AppUtils.marketType], false, 6));
				newsMenuItems.add(new MenuItem(R.string.news_economic_data,
						ThemeResourceSets.financialDataIds[AppUtils.marketType], false, 6));
				newsMenuItems.add(new MenuItem(R.string.news_ipo_news,
						ThemeResourceSets.ipoNewsIds[AppUtils.marketType], false, 6));
				newsMenuItems.add(new MenuItem(R.string.news_company_news,
						ThemeResourceSets.stockNewsIds[AppUtils.marketType], false, 6));
			}

			priceMenuItems = new ArrayList<>();

			if (pageType != 81) {
				priceMenuItems.add(new MenuItem(R.string.news_price_fluctuated,
						ThemeResourceSets.fluctuationIds[AppUtils.marketType], false, 6));
				priceMenuItems.add(new MenuItem(R.string.news_price_risen,
						ThemeResourceSets.upIds[AppUtils.marketType], false, 6));
				priceMenuItems.add(new MenuItem(R.string.news_price_dropped,
						ThemeResourceSets.downIds[AppUtils.marketType], false, 6));
				priceMenuItems.add(new MenuItem(R.string.news_block_trade,
						ThemeResourceSets.bulkBuyIds[AppUtils.marketType], false, 6));
				priceMenuItems.add(new MenuItem(R.string.news_suspend_resume,
						ThemeResourceSets.suspendResumeIds[AppUtils.marketType], false, 6));

			}

			MenuAdapter2 newsAdapter = new MenuAdapter2(getActivity(), newsMenuItems);
			MenuAdapter2 priceAdapter = new MenuAdapter2(getActivity(), priceMenuItems);

			// The two adapters become consecutive sections, with header rows inflated from
			// list_item_header.
			adapter = new CompositeSectionAdapter(getActivity(), new ListAdapter[] { newsAdapter, priceAdapter }, R.layout.list_item_header);

			// Section headers of the composite list
			if (pageType == 81) {
				// The header text can only be set when the composite adapter also implements
				// IndexedListAdapter; otherwise the headers keep their defaults.
				if (adapter instanceof IndexedListAdapter) {
					((IndexedListAdapter) adapter).setItemAt(0, getString(R.string.news_china_hot_topics));
				}
			} else {
				if (adapter instanceof IndexedListAdapter) {
					((IndexedListAdapter) adapter).setItemAt(0, getString(R.string.news_aa_financial_news));
					((IndexedListAdapter) adapter).setItemAt(1, getString(R.string.news_aa_market_move));
				}
			}
		}
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		settings = ((MainActivity) getActivity()).getSetting();
		// the news menu (5) or the A-share news menu (81): the page on top of the stack
		pageType = settings.getIntegerArrayListExtra("page_stack").get(0);
	}

	@Override
	public void onReceiveEvent(int eventId) {
		switch (eventId) {
		case 50:
			// Toggle between the news menu (5) and the A-share news menu (81)
			if (pageType == 5) {
				// The target page is saved as last_access_page before it is opened.
				settings.putExtra("last_access_page", 81);
				((MainActivity) getActivity()).openPage(81);
			} else if (pageType == 81) {
				settings.putExtra("last_access_page", 5);
				((MainActivity) getActivity()).openPage(5);
			}
			// Event 50 is fully handled here and is not passed on; every other event goes to the
			// superclass.
			return;
		}
		super.onReceiveEvent(eventId);
	}

	@Override
	protected void onBindViews(View view) {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onRequestPrepared(Request request) {
		MainActivity activity = (MainActivity) getActivity();
		// Language defaults to 0 when it is not set; it selects the base URL together with the
		// access level.
		int language = activity.getSetting().getIntExtra("language", 0);
		// The request argument is ignored; onResume passes null.
		String sub = (pageType == 81) ? "Ashare_news_menu" : "news_menu";
		// The report URL is the base URL plus a menu-specific suffix, for example base +
		// "Ashare_news_menu" on page 81.
		activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(), language) + sub);
	}

	@Override
	public void onResume() {
		super.onResume();
		onRequestPrepared(null);
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		MainActivity activity = (MainActivity) getActivity();
		// The same position indexes both the adapter and the code array, so the arrays must stay
		// aligned with the section and item order built in onViewCreated.
		MenuItem item = (MenuItem) adapter.getItem(position);
		String code = null;
		if (pageType != 81) {
			code = newsMenuCodes[position];
		} else {
			code = ashareMenuCodes[position];
		}
		// The extra flag is set only for company news and China A-share news.
		boolean showZt = (item.getIntExtra("menu_name", 0) == R.string.news_company_news || item
				.getIntExtra("menu_name", 0) == R.string.news_china_a_share_news);
		AppUtils.initNewsSetting(settings, code, showZt, item.getIntExtra("menu_name", 0), getPageMode());
		// News alert opens page 115, company news opens page 114, and every other item opens the
		// generic news page 6.
		switch (item.getIntExtra("menu_name", 0)) {
		case R.string.news_news_alert:
			activity.openPage(115);
			break;
		case R.string.news_company_news:
			activity.openPage(114);
			break;
		default:
			activity.openPage(6);
		}
	}
}
