/*
 * Builds each pager page as a pull-to-refresh list: a header bound to the current portfolio,
 * followed by rows from one shared details adapter. The page count starts at 0 and changes only
 * through setPageCount. setPortfolio must be called before pages are created, because the header
 * is bound when a page is instantiated. Because getItemPosition reports every page as gone,
 * notifyDataSetChanged rebuilds all pages, which is how a new portfolio or count reaches the
 * screen. stopRefresh acts on the list of the most recently created page.
 */
package app.adapter;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valletro.android.dm.model.PortfolioAnywhere;
import com.valletro.dzh.R;
import com.valletro.mwinner.view.BounceListView;

import app.fragments.PortfolioDetailsFragment;

public class PortfolioPagerAdapter extends PagerAdapter {
	
	private int pageCount;
	private BounceListView.RefreshListener refreshListener;
	private PortfolioAnywhere portfolio;
	private PortfolioDetailsAdapter adapter;
	private AdapterView.OnItemClickListener mItemClickListener;
	/**
	 * Points to the list of the page created last; each instantiateItem call replaces it.
	 */
	private BounceListView listView;
	
	public PortfolioPagerAdapter(final PortfolioDetailsAdapter adapterArg, final AdapterView.OnItemClickListener listener, final BounceListView.RefreshListener listenerArg) {
		adapter = adapterArg;
		mItemClickListener = listener;
		pageCount = 0;
		refreshListener = listenerArg;
	}
	
	@Override
	public int getCount() {
		return pageCount;
	}
	
	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		// The object returned by instantiateItem is the page view itself.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(final View container, final int position) {
		final LayoutInflater inflater = LayoutInflater.from(container.getContext());
		final View v = inflater.inflate(R.layout.portfolio_anywhere_detail_page, null);
		
		listView = (BounceListView) v.findViewById(R.id.bounce_list_view);
		listView.setOnItemClickListener(mItemClickListener);
		
		final View headerView = inflater.inflate(R.layout.list_item_portfolio_details_header, null);
		// The header shows the portfolio as it was set at the moment the page was created.
		PortfolioDetailsFragment.bindPortfolioView(container.getContext(), headerView, portfolio, true);
		listView.addHeaderView(headerView);
		
		// Every page receives the same adapter instance.
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(refreshListener);
		
		// Add the newly created View to the ViewPager
		((ViewPager) container).addView(v);
		
		return v;
	}
	
	@Override
	public void destroyItem(final View container, final int position, final Object object) {
		((ViewPager) container).removeView((View) object);
	}
	
	@Override
	public void finishUpdate(final View container) {}
	
	@Override
	public Parcelable saveState() {
		// No state is kept across recreation; pages are rebuilt from the fields.
		return null;
	}
	
	@Override
	public void restoreState(final Parcelable state, final ClassLoader loader) {}
	
	@Override
	public void startUpdate(final View container) {}
	
	/**
	 * -2 is the value of PagerAdapter.POSITION_NONE.
	 */
	@Override
	public int getItemPosition(final Object object) {
		// Causes the pager to recreate all pages when notifyDataSetChanged is
		// called
		return -2;
	}
	
	public void setPortfolio(final PortfolioAnywhere portfolioArg) {
		portfolio = portfolioArg;
	}
	
	public void setPageCount(final int pageCountArg) {
		pageCount = pageCountArg;
	}
	
	public void stopRefresh() {
		// Does nothing before any page exists or when no refresh is running.
		if (listView != null && listView.isRefreshing()) {
			listView.setRefreshing(false);
		}
	}
}
