/*
 * Backs a three-page ViewPager in which each page shows one portfolio as a list with sortable
 * column headers. instantiateItem inflates a page, caches its widgets in arrays indexed by page
 * position, and wires them to the listeners given to the constructor. Visibility and the chosen
 * data column are kept in per-page arrays, so values set before a page exists, or before it is
 * recreated, are applied when it is built. The caller then drives each page through the show
 * methods, setCurrentDataColumn, onClick for the sort headers, updateConversionFooter for the
 * currency-rate lines, and onScrollStateChanged to request chart data for the rows on screen.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.content.res.Resources;
import androidx.viewpager.widget.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.dm.model.MyPortfolioRecord;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.controller.ChartController;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.mwinner.view.BounceListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class MyPortfolioPageAdapter extends PagerAdapter {
	
	/**
	 * The page count is fixed at 3, while the widget arrays are sized by the adapter array, so the
	 * constructor needs at least three adapters or instantiateItem goes out of bounds.
	 */
	private static final int COUNT = 3;
	private final String TAG = this.getClass().getSimpleName();
	
	/**
	 * One list adapter per page, indexed by page position.
	 */
	private BaseAdapter[] mAdapter;
	/**
	 * Records are matched to pages by their "my_portfolio_id" extra, which
	 * getMyPortfolioRecordByID compares with the page index.
	 */
	private ArrayList<MyPortfolioRecord> mMyPortfolioRecordList;
	
	/**
	 * The per-page widget caches below are filled only in instantiateItem and stay null for pages
	 * not yet created; most methods check for null to tell whether a page exists yet.
	 */
	private ListView[] mListView;
	private TextView[] mSortCode;
	private TextView[] mHeaderLowHigh;
	private TextView[] mHeaderPremium;
	private TextView[] mSortDataField1;
	private TextView[] mSortDataField2;
	private View[] mLayoutInitPortfolio;
	private EditText[] mEditTextPortfolioName;
	private Button[] mButtonConfirm;
	private View[] mLayoutEmptyPortfolio;
	private Button[] mButtonAddStock;
	private View[] mViewRealtime;
	private LinearLayout[] mLayoutConversionInfo;
	private View[] mLayoutDataColumn;
	
	private OnItemClickListener mOnItemClickListener;
	private OnRefreshListener mOnRefreshListener;
	private OnScrollListener mOnScrollListener;
	private OnClickListener mOnClickListener;
	
	/**
	 * Data column chosen for each page, from 0 to 9, created lazily, so a page that was never set
	 * starts at column 0.
	 */
	private int[] mDisplayCurrentDataColumn;
	
	/**
	 * Pending visibility per page, allocated on the first show call; while it is null,
	 * instantiateItem keeps the layout's own visibility.
	 */
	private int[] mListViewVisibility;
	private int[] mLayoutEmptyPortfolioVisibility;
	private int[] mLayoutInitPortfolioVisibility;
	
	/**
	 * Read only in instantiateItem, so changing it affects only pages built afterwards.
	 */
	private boolean bIsPaidUser = false;

	public MyPortfolioPageAdapter(
			BaseAdapter[] adapter, 
			ArrayList<MyPortfolioRecord> 
			myPortfolioRecordList, 
			OnItemClickListener onItemClickListener, 
			OnRefreshListener onRefreshListener, 
			OnScrollListener onScrollerListener,
			OnClickListener onClickEverything) {
		mAdapter = adapter;
		mMyPortfolioRecordList = myPortfolioRecordList;
		mOnItemClickListener = onItemClickListener;
		mOnRefreshListener = onRefreshListener;
		mOnScrollListener = onScrollerListener;
		this.mOnClickListener = onClickEverything;
		mListView = new ListView[adapter.length];
		mSortCode = new TextView[adapter.length];
		mHeaderLowHigh = new TextView[adapter.length];
		mHeaderPremium = new TextView[adapter.length];
		mSortDataField1 = new TextView[adapter.length];
		mSortDataField2 = new TextView[adapter.length];
		mLayoutInitPortfolio = new View[adapter.length];
		mEditTextPortfolioName = new EditText[adapter.length];
		mButtonConfirm = new Button[adapter.length];
		mLayoutEmptyPortfolio = new View[adapter.length];
		mButtonAddStock = new Button[adapter.length];
		mViewRealtime = new View[adapter.length];
		mLayoutConversionInfo = new LinearLayout[adapter.length];
		mLayoutDataColumn = new View[adapter.length];
	}

	@Override
	public int getCount() {
		return COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		Util.e(TAG, "instantiateItem: " + position);
		LayoutInflater inflater = LayoutInflater.from(collection.getContext());
		// Inflated without a parent; the page is attached to the collection as the last step.
		View view = inflater.inflate(R.layout.pager_my_portfolio, null);
		mLayoutInitPortfolio[position] = view.findViewById(R.id.layout_init_my_portfolio);
		mSortCode[position] = (TextView) view.findViewById(R.id.text_view_sort_code);
		mHeaderLowHigh[position] = (TextView) view.findViewById(R.id.text_view_header_low_high);
		mHeaderPremium[position] = (TextView) view.findViewById(R.id.text_view_header_premium);
		mSortDataField1[position] = (TextView) view.findViewById(R.id.text_view_sort_data_field_1);
		mSortDataField2[position] = (TextView) view.findViewById(R.id.text_view_sort_data_field_2);
		mListView[position] = (ListView) view.findViewById(R.id.bounce_list_view);
		mEditTextPortfolioName[position] = (EditText) view.findViewById(R.id.edit_text_portfolio_name);
		mButtonConfirm[position] = (Button) view.findViewById(R.id.button_confirm_portfolio_name);
		mLayoutEmptyPortfolio[position] = view.findViewById(R.id.layout_empty_portfolio_add_stock);
		mButtonAddStock[position] = (Button) view.findViewById(R.id.button_add_stock);
		mLayoutDataColumn[position] = view.findViewById(R.id.layout_data_column);
		// Built in code as a vertical container for the exchange-rate lines that
		// updateConversionFooter adds.
		mLayoutConversionInfo[position] = new LinearLayout(collection.getContext());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		mLayoutConversionInfo[position].setLayoutParams(params);
		mLayoutConversionInfo[position].setOrientation(LinearLayout.VERTICAL);
		mViewRealtime[position] = inflater.inflate(R.layout.view_my_portfolio_realtime, null);
		// Free users get the realtime header row. Headers and footers are added before setAdapter,
		// which older ListView versions require.
		if (!bIsPaidUser) {
			mListView[position].addHeaderView(mViewRealtime[position]);
		}
		// For paid users the pull-to-refresh header is hidden and no refresh listener is set; free
		// users can pull to refresh.
		if (mListView[position] instanceof BounceListView) {
			if (bIsPaidUser) {
				((BounceListView) mListView[position]).setBouceRefreshHeaderVisibility(View.INVISIBLE);
			} else {
				((BounceListView) mListView[position]).setOnRefreshListener(mOnRefreshListener);	
			}
		}
		// Default name plus a 1-based index, so page 0 gets the default name followed by "1".
		mEditTextPortfolioName[position].setText(collection.getContext().getString(R.string.portfolio_default_name) + (position+1));
		// The footer is added as not selectable, so taps on the conversion lines do not reach the
		// item click listener.
		mListView[position].addFooterView(mLayoutConversionInfo[position], null, false);
		mListView[position].setAdapter(mAdapter[position]);
		mListView[position].setOnItemClickListener(mOnItemClickListener);
		mListView[position].setOnScrollListener(mOnScrollListener);
		mSortCode[position].setOnClickListener(mOnClickListener);
		// The layout may lack the sort data fields, so their header click handlers are wired only
		// when field 1 exists.
		if (mSortDataField1[position] != null) {
			mHeaderPremium[position].setOnClickListener(mOnClickListener);
			mSortDataField1[position].setOnClickListener(mOnClickListener);
			mSortDataField2[position].setOnClickListener(mOnClickListener);
			mLayoutDataColumn[position].setOnClickListener(mOnClickListener);
		}
		// Restores visibility set by showInitPortfolioPage or showEmptyPortfolioPage before this
		// page was created or recreated.
		if (mListViewVisibility != null) {
			mListView[position].setVisibility(mListViewVisibility[position]);
			mLayoutEmptyPortfolio[position].setVisibility(mLayoutEmptyPortfolioVisibility[position]);
			mLayoutInitPortfolio[position].setVisibility(mLayoutInitPortfolioVisibility[position]);
		}
		if (mDisplayCurrentDataColumn == null) {
			mDisplayCurrentDataColumn = new int[getCount()];
		}
		// Reapplies the stored column, or column 0 on first creation, so the headers match the
		// column used by the list adapter.
		setCurrentDataColumn(collection.getContext(), position, mDisplayCurrentDataColumn[position]);
		mButtonConfirm[position].setOnClickListener(mOnClickListener);
		mButtonAddStock[position].setOnClickListener(mOnClickListener);
		// The bid/ask layout is optional; it is visible only for paid users and otherwise still
		// takes up its space.
		if (view.findViewById(R.id.layout_bid_ask)!= null) {
			view.findViewById(R.id.layout_bid_ask).setVisibility(bIsPaidUser ? View.VISIBLE : View.INVISIBLE);
		}
		((ViewGroup) collection).addView(view);
		// This view is the key object that isViewFromObject and destroyItem receive.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The widget caches still point at the removed view until the page is instantiated again.
		container.removeView((View) object);
	}
	
	public void notifyDataSetChanged(int position) {
		mAdapter[position].notifyDataSetChanged();
	}
	
	/**
	 * Has no effect when the page's list is not a BounceListView, including when the page has not
	 * been created.
	 */
	public void setBounceListViewRefreshing(int page, boolean isRefresh) {
		if (mListView[page] instanceof BounceListView) {
			((BounceListView) mListView[page]).setRefreshing(isRefresh);
		}
	}
	
	public void onScrollStateChanged(int page, AbsListView view, int scrollState, ChartController chartController) {
		switch (scrollState) {
			// Only the idle state is handled: once scrolling stops, the visible stock rows that
			// have no chart info yet are gathered into a single query.
			case OnScrollListener.SCROLL_STATE_IDLE:
				// List positions count header rows, so the header count is subtracted to get
				// adapter indices. Example: with one header, visible positions 0 to 5 map to items
				// 0 to 4, and the max with 0 drops the header itself.
				int headerCount = mListView[page].getHeaderViewsCount();
				int firstPos = Math.max(0, view.getFirstVisiblePosition() - headerCount);
				int lastPos = view.getLastVisiblePosition() - headerCount;
				int count = mAdapter[page].getCount();
				List<Integer> stockCodeList = new ArrayList<Integer>();
				// Bounding by the adapter count skips footer positions past the data.
				for (int i = firstPos; i >= 0 && i <= lastPos && i < count; i++) {
					Object o = mAdapter[page].getItem(i);
					if (o != null && o instanceof Stock) {
						int stockCode = ((Stock) o).getIntExtra("code", 0);
						if (!chartController.hasChartInfo(stockCode)) {
							stockCodeList.add(stockCode);
						}
					}
				}
				// Called even when the list is empty, for example when every visible stock already
				// has chart info.
				chartController.query(stockCodeList.toArray(new Integer[0]));
				break;
		}
	}
	
	/**
	 * Stores the column and then relabels the two sortable headers. If the page has not been
	 * instantiated, only the stored value changes and instantiateItem applies it later. Values
	 * outside 0 to 9 are stored but change no header.
	 */
	public void setCurrentDataColumn(Context context, int page, int currentDataColumn) {
		if (mDisplayCurrentDataColumn == null) {
			mDisplayCurrentDataColumn = new int[getCount()];
		}
		mDisplayCurrentDataColumn[page] = currentDataColumn;
		if (mHeaderPremium[page] != null) {
			Resources res = context.getResources();
			switch (currentDataColumn) {
				case 0:
					mHeaderLowHigh[page].setVisibility(View.VISIBLE);
					mHeaderPremium[page].setVisibility(View.GONE);
					mSortDataField1[page].setVisibility(View.VISIBLE);
					mSortDataField1[page].setText(R.string.watchlist_chg);
					mSortDataField2[page].setText(R.string.watchlist_chg_pct);
					mSortDataField2[page].setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.stock_item_secondary_text_size));
					break;
				case 1:
					mHeaderLowHigh[page].setVisibility(View.VISIBLE);
					mHeaderPremium[page].setVisibility(View.GONE);
					mSortDataField1[page].setVisibility(View.VISIBLE);
					mSortDataField1[page].setText(R.string.watchlist_vol);
					mSortDataField2[page].setText(R.string.watchlist_turn);
					mSortDataField2[page].setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.stock_item_secondary_text_size));
					break;
				case 2:
					mHeaderLowHigh[page].setVisibility(View.VISIBLE);
					mHeaderPremium[page].setVisibility(View.GONE);
					mSortDataField1[page].setVisibility(View.VISIBLE);
					mSortDataField1[page].setText(R.string.watchlist_pe);
					mSortDataField2[page].setText(R.string.watchlist_yield);
					mSortDataField2[page].setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.stock_item_secondary_text_size));
					break;
				// Column 3 is the only layout that hides the low/high header and field 1 and shows
				// the premium header instead, with field 2 showing NAV.
				case 3:
					mHeaderLowHigh[page].setVisibility(View.GONE);
					mHeaderPremium[page].setVisibility(View.VISIBLE);
					mSortDataField1[page].setVisibility(View.GONE);
					mSortDataField2[page].setText(R.string.watchlist_nav);
					mSortDataField2[page].setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.stock_item_secondary_text_size));
					break;
				case 4:
					mHeaderLowHigh[page].setVisibility(View.VISIBLE);
					mHeaderPremium[page].setVisibility(View.GONE);
					mSortDataField1[page].setVisibility(View.VISIBLE);
					mSortDataField1[page].setText(R.string.watchlist_mark_cap);
					mSortDataField2[page].setText(R.string.watchlist_10_day_chg);
					mSortDataField2[page].setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.stock_item_secondary_text_size));
					break;
				case 5:
					mHeaderLowHigh[page].setVisibility(View.VISIBLE);
					mHeaderPremium[page].setVisibility(View.GONE);
					mSortDataField1[page].setVisibility(View.VISIBLE);
					mSortDataField1[page].setText(R.string.watchlist_1_mon_chg);
					mSortDataField2[page].setText(R.string.watchlist_2_mon_chg);
					mSortDataField2[page].setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.stock_item_secondary_text_size));
					break;
				case 6:
					mHeaderLowHigh[page].setVisibility(View.VISIBLE);
					mHeaderPremium[page].setVisibility(View.GONE);
					mSortDataField1[page].setVisibility(View.VISIBLE);
					mSortDataField1[page].setText(R.string.watchlist_today_hi);
					mSortDataField2[page].setText(R.string.watchlist_52w_hi);
					mSortDataField2[page].setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.stock_item_secondary_text_size));
					break;
				// Columns 7 and 9 show the percentage-from-52-week label in field 2 at the small
				// text size, not the secondary size.
				case 7:
					mHeaderLowHigh[page].setVisibility(View.VISIBLE);
					mHeaderPremium[page].setVisibility(View.GONE);
					mSortDataField1[page].setVisibility(View.VISIBLE);
					mSortDataField1[page].setText(R.string.watchlist_today_hi);
					mSortDataField2[page].setText(R.string.watchlist_pct_52w_today_hi);
					mSortDataField2[page].setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.stock_item_small_text_size));
					break;
				case 8:
					mHeaderLowHigh[page].setVisibility(View.VISIBLE);
					mHeaderPremium[page].setVisibility(View.GONE);
					mSortDataField1[page].setVisibility(View.VISIBLE);
					mSortDataField1[page].setText(R.string.watchlist_today_lo);
					mSortDataField2[page].setText(R.string.watchlist_52w_lo);
					mSortDataField2[page].setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.stock_item_secondary_text_size));
					break;
				case 9:
					mHeaderLowHigh[page].setVisibility(View.VISIBLE);
					mHeaderPremium[page].setVisibility(View.GONE);
					mSortDataField1[page].setVisibility(View.VISIBLE);
					mSortDataField1[page].setText(R.string.watchlist_today_lo);
					mSortDataField2[page].setText(R.string.watchlist_pct_52w_today_lo);
					mSortDataField2[page].setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.stock_item_small_text_size));
					break;
				default:
					break;
			}
		}
		
	}
	
	/**
	 * Highlights the header that matches the sort id: 0 clears every header, 1 is the code, 2 is
	 * field 1 together with premium, and 3 is field 2. All shadows are first reset to the theme's
	 * white, so only the selected header ends up with a black shadow.
	 */
	public void onClick(int currentPage, int id, Resources res) {
		if (mSortCode[currentPage] != null) {
			mSortCode[currentPage].setShadowLayer(1, 1, 1, res.getColor(Res.COLOR_WHITE[Util.THEME]));
		}
		if (mSortDataField1[currentPage] != null) {
			mSortDataField1[currentPage].setShadowLayer(1, 1, 1, res.getColor(Res.COLOR_WHITE[Util.THEME]));
		}
		if (mSortDataField2[currentPage] != null) {
			mSortDataField2[currentPage].setShadowLayer(1, 1, 1, res.getColor(Res.COLOR_WHITE[Util.THEME]));
		}
		if (mHeaderPremium[currentPage] != null) {
			mHeaderPremium[currentPage].setShadowLayer(1, 1, 1, res.getColor(Res.COLOR_WHITE[Util.THEME]));
		}
		// Selection changes only when the page's data fields exist, which also means the page has
		// been instantiated.
		if (mSortDataField1[currentPage] != null) {
			switch (id) {
				case 0:
					mSortCode[currentPage].setSelected(false);
					mSortDataField1[currentPage].setSelected(false);
					mSortDataField2[currentPage].setSelected(false);
					mHeaderPremium[currentPage].setSelected(false);
					break;
				case 1:
					mSortCode[currentPage].setSelected(true);
					mSortCode[currentPage].setShadowLayer(1, 1, 1, res.getColor(R.color.black));
					mSortDataField1[currentPage].setSelected(false);
					mSortDataField2[currentPage].setSelected(false);
					mHeaderPremium[currentPage].setSelected(false);
					break;
				case 2:
					mSortCode[currentPage].setSelected(false);
					mSortDataField1[currentPage].setSelected(true);
					mSortDataField1[currentPage].setShadowLayer(1, 1, 1, res.getColor(R.color.black));
					mSortDataField2[currentPage].setSelected(false);
					// Premium shares id 2 with field 1 because column 3 shows the premium header
					// in place of field 1.
					mHeaderPremium[currentPage].setSelected(true);
					mHeaderPremium[currentPage].setShadowLayer(1, 1, 1, res.getColor(R.color.black));
					break;
				case 3:
					mSortCode[currentPage].setSelected(false);
					mSortDataField1[currentPage].setSelected(false);
					mSortDataField2[currentPage].setSelected(true);
					mSortDataField2[currentPage].setShadowLayer(1, 1, 1, res.getColor(R.color.black));
					mHeaderPremium[currentPage].setSelected(false);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Rebuilds the page's footer. Lines are added only in column 3 (the NAV column), one
	 * exchange-rate line for each distinct non-blank "nav_currency" other than HKD in that
	 * portfolio's stocks.
	 */
	public void updateConversionFooter(MainActivity mainActivity, int page, int currentDataColumn) {
		if (mLayoutConversionInfo != null && mLayoutConversionInfo[page] != null) {
			mLayoutConversionInfo[page].removeAllViews();
			// Looks up the record whose id equals the page index; if there is none, the footer
			// stays empty.
			if (mMyPortfolioRecordList != null && getMyPortfolioRecordByID(page) != null) {
				ArrayList<Stock> stockList = getMyPortfolioRecordByID(page).getParcelableArrayListExtra("my_portfolio_stock_list");
				if (currentDataColumn == 3 && stockList != null) {
					// Seeded with HKD so HKD stocks produce no line and each other currency is
					// listed once. Example: stocks in USD, HKD, USD and JPY give two lines, USD to
					// HKD and HKD to JPY.
					List<String> checkedCurrency = new ArrayList<String>();
					checkedCurrency.add("HKD");
					for (Stock s : stockList) {
						String currencyFrom = s.getStringExtra("nav_currency");
						String currencyTo = "HKD";
						if (currencyFrom != null && currencyFrom.trim().length() > 0 && !checkedCurrency.contains(currencyFrom)) {
							checkedCurrency.add(currencyFrom);
							// JPY is the one currency shown the other way round, so its rate is
							// requested and labelled as HKD to JPY.
							if (currencyFrom.equalsIgnoreCase("JPY")) {
								String tmp = currencyFrom;
								currencyFrom = "HKD";
								currencyTo = tmp;
							}
							TextView tv = new TextView(mainActivity);
							tv.setGravity(Gravity.CENTER);
							tv.setTextColor(mainActivity.getResources().getColor(Res.COLOR_GRAY[Util.THEME]));
							tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainActivity.getResources().getDimensionPixelSize(R.dimen.watch_list_footer_conversaion_text_size));
							tv.setText(mainActivity.getString(R.string.watchlist_footer_exchange_rate_today, Util.getCurrencyDisplay(mainActivity, currencyFrom), Util.getCurrencyDisplay(mainActivity, currencyTo), Util.format(mainActivity.getCurrencyConversionInfo(currencyFrom, currencyTo).floatValue(), 6)));
							mLayoutConversionInfo[page].addView(tv);
						}
					}
				}
			}
		}
	}

	/**
	 * Linear scan returning the first record whose id matches, or null. A record without an id
	 * reads as -1 and so never matches a page index.
	 */
	private MyPortfolioRecord getMyPortfolioRecordByID(int portfolioID) {
		MyPortfolioRecord myPortfolioRecord = null;
		for (MyPortfolioRecord m : mMyPortfolioRecordList) {
			if (m.getIntExtra("my_portfolio_id", -1) == portfolioID) {
				myPortfolioRecord = m;
				break;
			}
		}
		return myPortfolioRecord;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes notifyDataSetChanged on the pager destroy and recreate
		// every page, which reapplies the stored visibility and column.
		return POSITION_NONE;
	}
	
	/**
	 * Showing the init layout hides the list, and the empty layout is always hidden here. The
	 * state is stored for later creation and applied at once if the page exists.
	 */
	public void showInitPortfolioPage(int page,  boolean show) {
		Util.e(TAG, "showInitPortfolioPage:"+page+ "show: "+show);
		if (mListViewVisibility == null) {
			mListViewVisibility = new int[getCount()];
			mLayoutEmptyPortfolioVisibility = new int[getCount()];
			mLayoutInitPortfolioVisibility = new int[getCount()];
		}
		mListViewVisibility[page] = show? View.GONE : View.VISIBLE;
		mLayoutEmptyPortfolioVisibility[page] = View.GONE;
		mLayoutInitPortfolioVisibility[page] = show? View.VISIBLE : View.GONE;
		// The cached list is the test for whether the page has been instantiated; the other two
		// layouts are cached in the same call.
		if (mListView[page] != null) {
			mListView[page].setVisibility(mListViewVisibility[page]);
			mLayoutEmptyPortfolio[page].setVisibility(mLayoutEmptyPortfolioVisibility[page]);
			mLayoutInitPortfolio[page].setVisibility(mLayoutInitPortfolioVisibility[page]);
		}
	}
	
	/**
	 * Same pattern as showInitPortfolioPage, with the empty-portfolio layout in place of the init
	 * layout, and the init layout always hidden.
	 */
	public void showEmptyPortfolioPage(int page,  boolean show) {
		Util.e(TAG, "showEmptyPortfolioPage:"+page+ "show: "+show);
		if (mListViewVisibility == null) {
			mListViewVisibility = new int[getCount()];
			mLayoutEmptyPortfolioVisibility = new int[getCount()];
			mLayoutInitPortfolioVisibility = new int[getCount()];
		}
		mListViewVisibility[page] = show? View.GONE : View.VISIBLE;
		mLayoutEmptyPortfolioVisibility[page] = show? View.VISIBLE : View.GONE;
		mLayoutInitPortfolioVisibility[page] = View.GONE;
		if (mListView[page] != null) {
			mListView[page].setVisibility(mListViewVisibility[page]);
			mLayoutEmptyPortfolio[page].setVisibility(mLayoutEmptyPortfolioVisibility[page]);
			mLayoutInitPortfolio[page].setVisibility(mLayoutInitPortfolioVisibility[page]);
		}
	}
	
	/**
	 * The page must have been instantiated, since the EditText is cached only there.
	 */
	public String getPortfolioName(int page) {
		return mEditTextPortfolioName[page].getText().toString();
	}
	
	public void setIsPaidUser(boolean isPaidUser) {
		bIsPaidUser = isPaidUser;
	}
}
