/*
 * Shows a news menu as one list in two sections, financial-news categories and market-move
 * categories, and opens the headline page for the chosen entry. onInitView builds the items and a
 * CompoundListAdapter once and onSetView attaches it to the list. onItemClick maps the clicked
 * position to a category id through NEWS_CAT_ID, writes that and the other headline extras into
 * the shared Setting, then asks MainActivity to switch to page 6. Each resume reports a view path
 * ending in news.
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
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.adapter.CompoundListAdapter;
import com.valletro.mwinner.adapter.NewsAdapter;
import com.valletro.mwinner.adapter.SectionListAdapter;
import com.valletro.mwinner.model.MenuItem;
import com.valletro.mwinner.model.Setting;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    
    public static final String EXTRA_CAT_ID = "cat_id";
    /**
     * Same key that onItemClick writes as a literal.
     */
    public static final String EXTRA_COMPANY_NEWS = "company_news";
    public static final String EXTRA_TITLE = "title";
    
    /**
     * First section holds 12 items, second section 5; both are built once and kept across view
     * recreations.
     */
    private List<MenuItem> mItemList1;
    private List<MenuItem> mItemList2;
    private ListAdapter mAdapter;

    private ListView mBounceListView;
    private Setting mSetting;
    
    // Indexed by list position; section header positions have no category
    private String[] NEWS_CAT_ID = new String[] {
        null,
        "71",
        "mostread",
        "61",
        "65",
        "64",
        "66",
        "68",
        "101",
        "102",
        "103",
        "104",
        "61",
        null,
        "86",
        "88",
        "87",
        "89",
        "90"
    };

    @Override
    protected void onPreCreateView(Bundle savedInstanceState) {
        super.onPreCreateView(savedInstanceState);
        MainActivity mainActivity = (MainActivity) getActivity();
        mSetting = mainActivity.getSetting();
    }
    
    @Override
    protected Request onCreateRequest(int requestId) {
        return null;
    }

    @Override
    protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_news, container, false);

        mBounceListView = (ListView) layout.findViewById(R.id.bounce_list_view);

        return layout;
    }
    
    @Override
    protected void onInitView(View view) {
        // Items and adapter are built only on the first call, so a recreated view reuses the same
        // adapter; each icon is picked from its Res array by the current Util.THEME.
        if (mItemList1 == null) {
            mItemList1 = new ArrayList<MenuItem>();
            mItemList1.add(new MenuItem(R.string.news_news_alert, Res.NEWS_MENU_NEWS_ALERT[Util.THEME], false,
                    6));

            mItemList1
                    .add(new MenuItem(R.string.news_most_read_news, Res.NEWS_MENU_MOST_READ[Util.THEME], false,
                            6));
            mItemList1.add(new MenuItem(R.string.news_all_cat, Res.NEWS_MENU_ALL_NEWS[Util.THEME], false, 6));
            mItemList1.add(new MenuItem(R.string.news_latest_news, Res.NEWS_MENU_REAL_TIME_NEWS[Util.THEME], false,
                    6));
            mItemList1.add(new MenuItem(R.string.news_analysts_views, Res.NEWS_MENU_B_REPORT[Util.THEME], false,
                    6));
            mItemList1.add(new MenuItem(R.string.news_market_intelligence, Res.NEWS_MENU_GOSSIP[Util.THEME], false,
                    6));
            mItemList1.add(new MenuItem(R.string.news_technical_analysis, Res.NEWS_MENU_SKILL[Util.THEME], false,
                    6));
            mItemList1.add(new MenuItem(R.string.news_result_announcement, Res.NEWS_MENU_REPORT[Util.THEME], false,
                    6));
            mItemList1.add(new MenuItem(R.string.news_research_report, Res.NEWS_MENU_B_REPORT[Util.THEME], false,
                    6));
            mItemList1.add(new MenuItem(R.string.news_economic_data, Res.NEWS_MENU_FINANCIAL_DATA[Util.THEME], false,
                    6));
            mItemList1.add(new MenuItem(R.string.news_ipo_news, Res.NEWS_MENU_IPO_NEWS[Util.THEME], false,
                    6));
            mItemList1.add(new MenuItem(R.string.news_company_news, Res.NEWS_MENU_STOCK_NEWS[Util.THEME], false,
                    6));

            mItemList2 = new ArrayList<MenuItem>();
            mItemList2.add(new MenuItem(R.string.news_price_fluctuated, Res.NEWS_MENU_FLUCTUATION[Util.THEME], false,
                    6));
            mItemList2.add(new MenuItem(R.string.news_price_risen, Res.NEWS_MENU_UP[Util.THEME], false,
                    6));
            mItemList2.add(new MenuItem(R.string.news_price_dropped, Res.NEWS_MENU_DOWN[Util.THEME], false,
                    6));
            mItemList2.add(new MenuItem(R.string.news_block_trade, Res.NEWS_MENU_BULK_BUY[Util.THEME], false,
                    6));
            mItemList2.add(new MenuItem(R.string.news_suspend_resume, Res.NEWS_MENU_SUSPEND_RESUME[Util.THEME], false,
                    6));

            NewsAdapter item1Adapter = new NewsAdapter(getActivity(), mItemList1);
            NewsAdapter item2Adapter = new NewsAdapter(getActivity(), mItemList2);

            // Section headers are added only if the compound adapter is a SectionListAdapter;
            // section 0 gets the financial-news title and section 1 the market-move title, both
            // drawn with list_item_header.
            mAdapter = new CompoundListAdapter(getActivity(), new ListAdapter[] { item1Adapter, item2Adapter },
                    R.layout.list_item_header);
            if (mAdapter instanceof SectionListAdapter) {
                ((SectionListAdapter) mAdapter).addHeader(0, getString(R.string.news_aa_financial_news));
                ((SectionListAdapter) mAdapter).addHeader(1, getString(R.string.news_aa_market_move));
            }
        }
    }

    @Override
    protected void onSetView(View view) {
        mBounceListView.setAdapter(mAdapter);
        mBounceListView.setOnItemClickListener(this);
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MainActivity mainActivity = (MainActivity) getActivity();
        MenuItem item;
        item = (MenuItem) mAdapter.getItem(position);

        // The 19 category ids cover two header rows plus 12 and 5 items: positions 0 and 13 are
        // headers, 1 to 12 the first section, 14 to 18 the second. E.g. position 2 (most read)
        // stores mostread, and position 12 (company news) stores 61, the same id as position 3.
        mSetting.putExtra("news_headline_category_id", NEWS_CAT_ID[position]);
        // Company news is recognised by its title resource; it sets the company_news flag and
        // clears the stored company code, while any other item only clears the flag.
        if (item.getIntExtra("menu_name", 0) == R.string.news_company_news) {
            mSetting.putExtra("company_news", true);
            mSetting.putExtra("news_headline_company_code", "");
        } else {
            mSetting.putExtra("company_news", false);
        }
        // Headline state is reset (refresh on, last visit 0, page 1, title from the item) before
        // the switch to page 6.
        mSetting.putExtra("refresh_news_data", true);
        mSetting.putExtra("news_headline_last_visit", 0);
        mSetting.putExtra("news_headline_title", getString(item.getIntExtra("menu_name", 0)));
        mSetting.putExtra("news_content_page_no", 1);
        mainActivity.onChangeFragment(6);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // trackView ignores its request argument, so null is passed.
        trackView(null);
    }
    
    /**
     * The path is MainActivity's prefix for the paid state and the language setting (default 0),
     * followed by news.
     */
    @Override
    public void trackView(Request request) {
        MainActivity mainActivity = (MainActivity) getActivity();
        int language = mainActivity.getSetting().getIntExtra("language", 0);
        StringBuilder path = new StringBuilder(mainActivity.getTrackViewPrefix(mainActivity.isPaidUser(), language,
                false, true, true));
        path.append("news");
        mainActivity.trackView(path.toString());
    }
}
