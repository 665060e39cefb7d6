/*
 * Pages portfolio details, each page a BounceListView with a header built from mPaSummary. All
 * pages share one PortfolioAnywhereDetailsAdapter, item click listener and refresh listener. The
 * page count stays at zero until setTotalPageNo is called, and setPaSummary should come before
 * pages are built, since each header reads the summary when its page is created. State saving does
 * nothing, and the update hooks are empty.
 */
package com.valletro.mwinner.adapter;

import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.valletro.android.dm.model.PortfolioAnywhere;
import com.valletro.dzh.R;
import com.valletro.mwinner.fragment.PortfolioAnywhereDetailsFragment;
import com.valletro.mwinner.view.BounceListView;

public class PortfolioAnywhereDetailsPagerAdapter extends PagerAdapter {
    private PortfolioAnywhereDetailsAdapter mPaDetailAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private BounceListView.OnRefreshListener mOnRefreshListener;
    
    private PortfolioAnywhere mPaSummary;
    
    /**
     * Starts at 0, so the pager shows no pages until setTotalPageNo is called and the pager is
     * notified.
     */
    private int mTotalPageNo;
    
    private BounceListView mBounceListView;

    public PortfolioAnywhereDetailsPagerAdapter(PortfolioAnywhereDetailsAdapter paDetailsAdapter, AdapterView.OnItemClickListener onItemClickListener, BounceListView.OnRefreshListener onRefreshListener) {
        mPaDetailAdapter = paDetailsAdapter;
        mOnItemClickListener = onItemClickListener;
        mTotalPageNo = 0;
        mOnRefreshListener = onRefreshListener;
    }

    @Override
    public int getCount() {
        return mTotalPageNo;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    /**
     * Every page gets the same list adapter, so all pages list the same rows.
     */
    @Override
    public Object instantiateItem(View collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(collection.getContext());

        View page = inflater.inflate(R.layout.portfolio_anywhere_detail_page, null);

        // This field holds one page's list; setPrimaryItem switches it to the current page's
        // list, so stopRefresh acts on the page the user sees.
        mBounceListView = (BounceListView) page.findViewById(R.id.bounce_list_view);
        mBounceListView.setOnItemClickListener(mOnItemClickListener);
        
        View detailsHeader = inflater.inflate(R.layout.list_item_portfolio_details_header, null);
        // The header reads mPaSummary as it is now; a later setPaSummary only reaches pages built
        // afterward.
        PortfolioAnywhereDetailsFragment.setHeader(collection.getContext(), detailsHeader, mPaSummary, true);
        // The header is added before setAdapter, an order that ListView on older API levels
        // requires.
        mBounceListView.addHeaderView(detailsHeader);
        mBounceListView.setAdapter(mPaDetailAdapter);
        mBounceListView.setOnRefreshListener(mOnRefreshListener);
        
        ((ViewPager) collection).addView(page);
        return page;
    }

    public PortfolioAnywhere getPaSummary() {
        return mPaSummary;
    }

    public void setPaSummary(PortfolioAnywhere paSummary) {
        this.mPaSummary = paSummary;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        if (object != null) {
            // The object is the page view that instantiateItem returned.
            mBounceListView = (BounceListView) ((View) object).findViewById(R.id.bounce_list_view);
        }
    }

    @Override
    public void finishUpdate(View view) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Returning null saves nothing, so pages are rebuilt from the current fields.
     */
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
        // Only stores the count; the pager picks it up after notifyDataSetChanged.
        this.mTotalPageNo = totalPageNo;
    }
    
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which also
        // rebuilds headers from the latest summary.
        return POSITION_NONE;
    }

    /**
     * Stop refreshing.
     */
    public void stopRefresh() {
        // Acts only on a list that is refreshing; before any page exists the field is null and
        // nothing happens.
        if (mBounceListView != null && mBounceListView.isRefreshing()) {
            mBounceListView.setRefreshing(false);
        }
    }

}
