/*
 * Shows pageCount pages, each a BounceListView headed by a portfolio summary and backed by one
 * shared SectionedListAdapter of news. The count starts at 0 and the portfolio is read only when a
 * page is built. Callers therefore call setPortfolio and setPageCount, then notifyDataSetChanged,
 * which rebuilds every page because of POSITION_NONE. stopRefreshing ends pull-to-refresh on the
 * list view built most recently.
 */
package app.adapter;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.fragments.PortfolioDetailsFragment;
import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.PortfolioAnywhere;
import com.valletro.dzh.R;
import com.valletro.mwinner.view.BounceListView;

public class PortfolioDetailPagerAdapter extends PagerAdapter {

    private SectionedListAdapter<News, String> newsAdapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private PortfolioAnywhere portfolio;
    private BounceListView listView;
    private int pageCount;
    private BounceListView.BounceListener refreshListener;

    public PortfolioDetailPagerAdapter(SectionedListAdapter<News, String> adapter, AdapterView.OnItemClickListener listener, BounceListView.BounceListener refreshListener) {
        this.newsAdapter = adapter;
        this.itemClickListener = listener;
        this.pageCount = 0;
        this.refreshListener = refreshListener;
    }

    /**
     * Uses the older View-based overloads, so the container is cast to ViewPager.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void startUpdate(View container) {
        // Do nothing
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager destroy and rebuild every page on notifyDataSetChanged, picking up the
        // current portfolio and count.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        View view = inflater.inflate(R.layout.portfolio_anywhere_detail_page, null);

        // The field holds only the latest page's list view; lists on earlier pages are not
        // tracked.
        listView = (BounceListView) view.findViewById(R.id.bounce_list_view);
        listView.setOnItemClickListener(this.itemClickListener);

        // The header is bound to this.portfolio as it is at this moment.
        View header = inflater.inflate(R.layout.list_item_portfolio_details_header, null);
        PortfolioDetailsFragment.bindPortfolioView(container.getContext(), header, this.portfolio, true);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(header);
        listView.setAdapter(this.newsAdapter);
        listView.setOnRefreshListener(this.refreshListener);

        ((ViewPager) container).addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Do nothing
    }

    @Override
    public Parcelable saveState() {
        // Do nothing
        return null;
    }

    @Override
    public void finishUpdate(View container) {
        // Do nothing
    }

    public void setPortfolio(PortfolioAnywhere portfolio) {
        this.portfolio = portfolio;
    }

    public void setPageCount(int number) {
        pageCount = number;
    }

    public void stopRefreshing() {
        // Does nothing before any page is built or when no refresh is running.
        if (listView != null &&
                listView.isRefreshing()) {
            listView.setRefreshing(false);
        }
    }
}
