/*
 * A ViewPager adapter whose page count is set from outside and starts at 0. Every page it builds
 * shows the same shared section list adapter under a header made from the current summary.
 * instantiateItem inflates a page, wires the item-click and refresh listeners onto its bounce list
 * and adds the page to the pager. The field holding the list view is overwritten on every
 * instantiate and again when a page becomes primary, so stopRefresh acts on whichever list was set
 * last. getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds every page.
 */
package com.valletro.mwinner.adapter;

import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.PortfolioAnywhere;
import com.valletro.dzh.R;
import com.valletro.mwinner.fragment.PortfolioAnywhereDetailsFragment;
import com.valletro.mwinner.view.BounceListView;

public class PortfolioAnywhereNewsPagerAdapter extends PagerAdapter {

	/**
	 * Read only when a page is built, so a new summary reaches page headers only after those pages
	 * are rebuilt.
	 */
	private PortfolioAnywhere mPaSummary;
	private HashSectionListAdapter<News, String> mAdapter;
	/**
	 * Page count; while it is 0 the pager shows nothing, and ViewPager expects
	 * notifyDataSetChanged after it changes.
	 */
	private int mTotalPageNo;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private BounceListView mBounceListView;
	private BounceListView.OnRefreshListener mOnRefreshListener;

	public PortfolioAnywhereNewsPagerAdapter(HashSectionListAdapter<News, String> adapter, AdapterView.OnItemClickListener l, BounceListView.OnRefreshListener onRefreshLisntener) {
		mAdapter = adapter;
		mOnItemClickListener = l;
		mTotalPageNo = 0;
		mOnRefreshListener = onRefreshLisntener;
	}

	@Override
	public int getCount() {
		return mTotalPageNo;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity match works because instantiateItem returns the page view itself as the key
		// object.
		return view == (View) object;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		LayoutInflater inflater = LayoutInflater.from(collection.getContext());
		// Inflated without a parent; the page is attached to the pager by the addView call below.
		View v = inflater.inflate(R.layout.portfolio_anywhere_detail_page, null);
		// Only one page's list is kept; setPrimaryItem switches it to the current page's list, so
		// stopRefresh acts on that page alone.
		mBounceListView = (BounceListView) v.findViewById(R.id.bounce_list_view);
		mBounceListView.setOnItemClickListener(mOnItemClickListener);

		View viewHeader = inflater.inflate(R.layout.list_item_portfolio_details_header, null);
		// The header shows the summary as it is at this moment.
		PortfolioAnywhereDetailsFragment.setHeader(collection.getContext(), viewHeader, mPaSummary, true);
		mBounceListView.addHeaderView(viewHeader);
		// Each page gets the same adapter instance, so the page position does not change which
		// rows are listed.
		mBounceListView.setAdapter(mAdapter);
		mBounceListView.setOnRefreshListener(mOnRefreshListener);

		((ViewPager) collection).addView(v);
		return v;
	}

	public PortfolioAnywhere getPaSummary() {
		return mPaSummary;
	}

	public void setPaSummary(PortfolioAnywhere paSummary) {
		mPaSummary = paSummary;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public void setPrimaryItem(View container, int position, Object object) {
		// A null object leaves the previously held list view in place.
		if (object != null) {
			mBounceListView = (BounceListView) ((View) object).findViewById(R.id.bounce_list_view);
		}
	}

	@Override
	public void finishUpdate(View view) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View view) {
	}

	public int getTotalPageNo() {
		return mTotalPageNo;
	}

	public void setTotalPageNo(int totalPageNo) {
		this.mTotalPageNo = totalPageNo;
	}

	@Override
	public int getItemPosition(Object object) {
		// Treats every page as stale so a data change recreates all of them, including their
		// headers.
		return POSITION_NONE;
	}

	public void stopRefresh() {
		// Null until the first page is built; only a list that is actually refreshing is reset.
		if (mBounceListView != null && mBounceListView.isRefreshing()) {
			mBounceListView.setRefreshing(false);
		}
	}

}
