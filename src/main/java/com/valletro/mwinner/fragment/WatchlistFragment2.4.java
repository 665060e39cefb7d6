package com.valletro.mwinner.fragment;

import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import app.adapter.ExpandableStockAdapter;
import app.adapter.ExpandableWrapperAdapter;
import app.adapter.LatestSearchStockAdapter;
import app.adapter.SectionedListAdapter;
import app.adapter.StockListAdapter;
import app.bubble.SortableEntry;
import app.channel.cache.ChannelCache;
import app.dialog.input.StockInputFragment;
import app.model2.DataField;
import app.theme.ThemeResourceSets;
import app.toolbar.BottomBar;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MWinnerApplication;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.AppExtensionsKt;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.mwinner.view.TouchInterceptor;
import controller.ChartController;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WatchlistFragment2 extends BaseDataFragment implements AdapterView.OnItemClickListener,
		ExpandableWrapperAdapter.ExpandListener, View.OnClickListener, AbsListView.OnScrollListener,
		StockInputFragment.SelectionListener, TouchInterceptor.DragListener, AdapterView.OnItemLongClickListener {

    private int mPageType;

	private View mRootView;

	private View mCodeColumnView, mSectorColumnView;
	private TextView mPriceLabelView;
	private TextView mChangeLabelView, mChangeLabelView2;
	private View mAccountView;

	private TextView mChangeDisplayView;
	private LinearLayout mContentLayout;

	private BottomBar mDataLoader;
	private BounceListView mListView2;
	private View[] mTabViews;
	private HorizontalScrollView mColumnScrollView;

	private TextView mNameTextView;
	private TextView mChangeDirectionTextView;

	private SectionedListAdapter<Stock, Object> mStockAdapter2;

    private List<Stock> mStockList;

	private ChartController mChartController;
	private ArrayList<Object> mIndicesInfo;

	private Button mConfirmButton, mActionButton;
    private int[] mCategoryIndexes;
    private int[] mDataTypeIndexes;
    private int[] mColumnIndexes;
    private int mListMode;

    private Setting mSetting;

    private boolean mEditMode = false;

    private boolean mAutoSelect = false;

    private Map<CharSequence, Object> mMapConstituentsStocks;
    private List<SortableEntry> mListConstituentsCategory;

    private void addExchangeRateViews() {
        if (mContentLayout != null) {
            // The rate lines are cleared first, so repeated calls do not stack duplicate lines.
            mContentLayout.removeAllViews();

            ListAdapter adapter = mStockAdapter2;
            // Wrappers are unwrapped fully so the mode check sees the innermost adapter.
            while (adapter instanceof WrapperListAdapter) {
                adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
            }

            // Mode 3 lists foreign-currency stocks; show one exchange rate line per currency
            if (adapter instanceof StockListAdapter && ((StockListAdapter) adapter).getMode() == 3) {
                MainActivity activity = (MainActivity) getActivity();
                List<String> currencyList = new ArrayList<>();
                // HKD is seeded so it never gets its own line. Each other currency is added once,
                // in stock-list order, and null or blank currencies are skipped.
                currencyList.add("HKD");

                for (Stock stock: mStockList) {
                    String baseCurrency = stock.getStringExtra("nav_currency");
                    if (baseCurrency != null && baseCurrency.trim().length() > 0 && !currencyList.contains(baseCurrency)) {
                        currencyList.add(baseCurrency);
                        String targetCurrency;
                        // JPY is shown as HKD to JPY, and every other currency as that currency to
                        // HKD. For example, "USD" gives USD to HKD and "JPY" gives HKD to JPY.
                        if (baseCurrency.equalsIgnoreCase("JPY")) {
                            targetCurrency = baseCurrency;
                            baseCurrency = "HKD";
                        } else {
                            targetCurrency = "HKD";
                        }

                        TextView conversationRateTextView = new TextView(activity);
                        conversationRateTextView.setGravity(Gravity.CENTER);
                        conversationRateTextView.setTextColor(getResources().getColor(ThemeResourceSets.grayPalette[AppUtils.marketType]));
                        conversationRateTextView.setTextSize(getResources().getDimensionPixelSize(R.dimen.watch_list_footer_conversaion_text_size));
                        // The rate is shown with 6 decimal places.
                        conversationRateTextView.setText(getString(R.string.watchlist_footer_exchange_rate_today, getCurrencyName(baseCurrency), getCurrencyName(targetCurrency), AppUtils.formatDecimal(activity.getCurrencyRate(baseCurrency, targetCurrency).floatValue(), 6)));
                        mContentLayout.addView(conversationRateTextView);
                    }
                }
            }
        }
    }

	static void applyStockList(WatchlistFragment2 fragment, ArrayList<String> stockList) {
	    fragment.requestCodeQuotes(stockList);
    }

	private void setPage(int page) {
        // The adapter is rebuilt only when switching between the A-share group (78, 107) and the
        // H-share group (87, 108). Moves inside a group, or to any other page, keep the current
        // adapter.
        boolean isPageChange = false;
        switch (mPageType) {
        	case 78:
            case 107:
        	    if (page == 87 || page == 108) isPageChange = true;
        	    break;
            case 87:
            case 108:
                if (page == 78 || page == 107) isPageChange = true;
                break;
        }
        // mPageType is updated before the adapter is built, so the page-dependent flags below (16,
        // 17, 76, 100) read the new page.
        mPageType = page;

        if (isPageChange) {
            mListView2.setAdapter(null);

            // These three branches are mutually exclusive. The expandable adapter is used outside
            // list mode 1 and page 100. The trade-layout expandable adapter, with trade functions
            // hidden, needs watchlist access and auto-select. Otherwise the plain StockListAdapter
            // is used.
            if (mListMode != 1 && mPageType != 100) {
                LatestSearchStockAdapter stockAdapter = new LatestSearchStockAdapter(getActivity(), mStockList, mChartController, this);
                stockAdapter.setShowWarrantType(mPageType == 16 || mPageType == 17);
                stockAdapter.setWarrantCall(mPageType == 16);
                ExpandableStockAdapter adp = new ExpandableStockAdapter<>(stockAdapter, this);
                stockAdapter.setShowBidAsk(((MainActivity) getActivity()).hasFullAccess());
                stockAdapter.setShowDelay(mPageType == 76);
                stockAdapter.setTradeOptions(canUseWatchlist() && mAutoSelect, getMarketTag());
                mStockAdapter2 = new SectionedListAdapter<>(getActivity(), adp, R.layout.list_item_header);
            }
            else if (canUseWatchlist() && mAutoSelect) {
                LatestSearchStockAdapter stockAdapter = new LatestSearchStockAdapter(getActivity(), mStockList, mChartController, this);
                stockAdapter.setTradeOptions(canUseWatchlist() && mAutoSelect, getMarketTag());
                stockAdapter.setTradeFunctionVisible(false);
                ExpandableStockAdapter adp = new ExpandableStockAdapter<>(stockAdapter, R.id.layout_expand_trade, this);
                stockAdapter.setShowWarrantType(mPageType == 16 || mPageType == 17);
                stockAdapter.setWarrantCall(mPageType == 16);
                stockAdapter.setShowBidAsk(((MainActivity) getActivity()).hasFullAccess());
                stockAdapter.setShowDelay(mPageType == 76);
                mStockAdapter2 = new SectionedListAdapter<>(getActivity(), adp, R.layout.list_item_header);
            }
            else {
                StockListAdapter adp = new StockListAdapter(getActivity(), mStockList);
                adp.setShowWarrantType(mPageType == 16 || mPageType == 17);
                adp.setWarrantCall(mPageType == 16);
                adp.setShowBidAsk(((MainActivity) getActivity()).hasFullAccess());
                adp.setShowDelay(mPageType == 76);
                mStockAdapter2 = new SectionedListAdapter<>(getActivity(), adp, R.layout.list_item_header);
            }
            // These settings apply whichever branch built mStockAdapter2. The headers are
            // recomputed afterwards because updateColumnHeaders picks row layouts from the
            // adapter's first wrapped adapter.
            mStockAdapter2.setActionSelected(mAutoSelect);
            mStockAdapter2.setActionClickListener(mActionClickListener);
            mListView2.setAdapter(mStockAdapter2);

            updateColumnHeaders(null);
        }

        // Any of the four top-active pages (78, 87, 107, 108) already in the stack is replaced in
        // its own slot, and the index of the last one found is kept. With none present the new
        // page goes to the front. Example: stack [5, 87, 9] with setPage(78) removes 87 at index
        // 1, giving [5, 9], then inserts 78 at 1, giving [5, 78, 9].
        ArrayList<Integer> pageStack = mSetting.getIntegerArrayListExtra("page_stack");
        int index = 0;
        int[] removePages = {78, 87, 107, 108};

        for (int removePage : removePages) {
            if (pageStack.contains(removePage)) {
                index = pageStack.indexOf(removePage);
                pageStack.remove(Integer.valueOf(removePage));
            }
        }
        pageStack.add(index, Integer.valueOf(page));
        PreferenceStore.savePageStack(getActivity(), mSetting);
        mSetting.putExtra("last_access_page", page);
        PreferenceStore.saveLastAccessPage(getActivity(), mSetting);
    }

    static boolean canExpand(WatchlistFragment2 fragment) {
	    return fragment.isRelatedType();
    }

    private void requestUsMostActiveSector(boolean silent, int... args) {
        // args[0] selects the tab and indexes both sector arrays, so it must be within their
        // length.
        for (int i = 0; mTabViews != null && i < mTabViews.length; i++) {
            mTabViews[i].setSelected(args[0] == i);
            if (args[0] == i) {
                scrollToChild(mColumnScrollView, mTabViews[i]);
            }
        }

        Request request = getRequest(17);
        MainActivity activity = (MainActivity) getActivity();
        int sectorId = getResources().getIntArray(R.array.us_most_active_sectors_id)[args[0]];
        String sectorName = getResources().getStringArray(R.array.us_most_active_sectors)[args[0]];
        activity.setPageTitleResource(R.string.page_title_us_most_active_sector);
        activity.updateHeaderTitle("" + sectorName);
        request.putExtra("language", mSetting.getIntExtra("language", 0));
        request.putExtra("category_id", sectorId);
        ((MainActivity) getActivity()).sendRequest(request, this);
        ((MainActivity) getActivity()).showProgressDialog();
        // A silent call still sends the request and shows the progress dialog. It only skips
        // onRequestPrepared.
        if (!silent) {
            onRequestPrepared(request);
        }
    }

    static boolean canShowPage(WatchlistFragment2 fragment) {
	    return fragment.isChinaType();
    }

    private void showUsMostActiveSector(int... args) {
        requestUsMostActiveSector(false, args);
    }

	private void requestTopActive(int... args) {
		int quoteType = 12;
		Request request = getRequest(quoteType);
        MainActivity activity = (MainActivity) getActivity();

		// args[0] (0 to 3) picks the title, header and page below, and args[1] (0 to 5) picks the
		// ranking type. The args[1] switch has no default, so another value leaves "type" unset.
		int[] popupMenuItems = {
		        R.string.page_title_top20_active_h_share,
                R.string.page_title_top20_active_a_share,
                R.string.page_title_top20_active_sz_h_share,
                R.string.page_title_top20_active_sz_a_share
        };
        int[] headerTitleIds = { R.string.sh_hk_hk_h_share, R.string.sh_hk_sh_a_share, R.string.sz_hk_hk_h_share, R.string.sz_hk_sz_a_share };

		activity.setPageTitle(getString(popupMenuItems[args[0]]));
		switch (args[1]) {
		case 0:
			request.putExtra("type", "TOPTURNOVER");
			break;
		case 1:
			request.putExtra("type", "TOPVOL");
			break;
		case 2:
			request.putExtra("type", "TOPGAINPCT");
			break;
		case 3:
			request.putExtra("type", "TOPLOSSPCT");
			break;
		case 4:
			request.putExtra("type", "TOPGAIN");
			break;
		case 5:
			request.putExtra("type", "TOPLOSS");
			break;
		}

		String cat;
		// The category comes from the stored mCategoryIndexes[0], not from args[0]. For top-active
		// pages updateColumnHeaders keeps the two in step.
		switch (mCategoryIndexes[0]) {
			case 0:
				cat = "SHHK.HK";
				break;
			case 1:
				cat = "SHHK";
				break;
			case 2:
				cat = "SZHK.HK";
				break;
			case 3:
				cat = "SZHK";
				break;
			default:
				cat = "";
				break;
		}
		// A ".HK" suffix is stripped and marks the HK side. For example "SZHK.HK" becomes category
		// "SZHK" with market "HK", while "SZHK" alone gets market "SZ". An unknown index sends an
		// empty category and market.
		String marketType = "";
		if (cat.equalsIgnoreCase("SHHK.HK") || cat.equalsIgnoreCase("SZHK.HK")) {
			cat = cat.replace(".HK", "");
			marketType = "HK";
		} else if (cat.equalsIgnoreCase("SHHK")) {
			marketType = "SH";
		} else if (cat.equalsIgnoreCase("SZHK")) {
			marketType = "SZ";
		}
		request.putExtra("category_id", cat);
		request.putExtra("market_id", marketType);
		request.putExtra("quality", 1);
		String[] topActiveCategory = getResources().getStringArray(R.array.top20_category_list);
		activity.updateHeaderTitle(getString(headerTitleIds[args[0]]) + " - " + topActiveCategory[args[1]]);
		((MainActivity) getActivity()).sendRequest(request, this);
		((MainActivity) getActivity()).showProgressDialog();

		// setPage runs after the request is sent and may swap the list adapter before
		// onRequestPrepared.
		switch (args[0]) {
		case 0: // H-share
			setPage(87);
			if (mDataLoader != null) {
				mDataLoader.setMarket(StockCodes.Market.HK);
			}
			break;
		case 1: // A-share
			setPage(78);
			if (mDataLoader != null) {
				mDataLoader.setMarket(StockCodes.Market.SH);
			}
			break;
		case 2: // SZ H-share
			setPage(108);
			if (mDataLoader != null) {
				mDataLoader.setMarket(StockCodes.Market.HK);
			}
			break;
		case 3: // SZ A-share
			setPage(107);
			if (mDataLoader != null) {
				mDataLoader.setMarket(StockCodes.Market.SZ);
			}
			break;
		}
		if (mChartController != null) {
			if (marketType.equalsIgnoreCase("SHCONNECT")) {
				mChartController.onSymbolSelected("SH");
			} else {
				mChartController.onSymbolSelected(null);
			}
		}
		onRequestPrepared(request);
	}

	private void updateColumnHeaders(View updateView) {
        if (mChangeLabelView == null) return;

        // A null key leaves the previous index array in place.
        String[] sectionName = getPositionPrefKeys();
        if (sectionName[0] != null) {
            mCategoryIndexes = mSetting.getIntArrayExtra(sectionName[0]);
        }
        if (sectionName[1] != null) {
            mDataTypeIndexes = mSetting.getIntArrayExtra(sectionName[1]);
        }

        // Top-active pages force the category index to their market, overriding the stored
        // preference. The values match the category switch in requestTopActive: 87 gives 0
        // (SHHK.HK), 78 gives 1 (SHHK), 108 gives 2 (SZHK.HK), 107 gives 3 (SZHK).
        switch (mPageType) {
	        case 78: mCategoryIndexes[0] = 1; break;
            case 87: mCategoryIndexes[0] = 0; break;
	        case 107: mCategoryIndexes[0] = 3; break;
	        case 108: mCategoryIndexes[0] = 2; break;
        }

        MainActivity activity = (MainActivity) getActivity();
        // In zoom mode, more than two columns forwards quote type 0 with the left icon, and
        // otherwise type 8. Shenzhen-HK types never change the landing page here.
        if (mSetting.getBooleanExtra("zoom", false)) {
            if (!isShenzhenHkType()) {
                if (mColumnIndexes != null && mColumnIndexes.length > 2) {
                    activity.forwardQuoteType(0);
                    activity.updateLandingPage(ThemeResourceSets.titleBarButtonLeftIcons[AppUtils.marketType]);
                }
                else {
                    activity.forwardQuoteType(8);
                    activity.updateLandingPage(ThemeResourceSets.titleBarButtonIcons[AppUtils.marketType]);
                }
            }
        	mRootView.findViewById(R.id.layout_data_column_change).setVisibility(View.VISIBLE);
        	mRootView.findViewById(R.id.layout_data_column_margin_left).setVisibility(View.GONE);
            // Only the first wrapped adapter gets the layout switch. The boolean passed along
            // matches the zoom state.
            ListAdapter adapter = mStockAdapter2.getWrappedAdapterAt(0);
        	if (adapter instanceof StockListAdapter) {
        		((StockListAdapter) adapter).setLayout(R.layout.lite_list_item_latest_search_stock_zoom, true);
				if (mDataTypeIndexes != null && isResumed()) {
					refreshData(mDataTypeIndexes);
				}
        	}
        	else if (adapter instanceof ExpandableStockAdapter) {
        	    ((LatestSearchStockAdapter) ((ExpandableStockAdapter) adapter).getWrappedAdapter()).setLayout(R.layout.list_expandable_item_latest_search_stock_zoom, true);
				if (mDataTypeIndexes != null && isResumed()) {
					refreshData(mDataTypeIndexes);
				}
        	}
        }
        else {
            if (!isShenzhenHkType()) {
                activity.forwardQuoteType(0);
                activity.updateLandingPage(ThemeResourceSets.titleBarButtonLeftIcons[AppUtils.marketType]);
            }
        	mRootView.findViewById(R.id.layout_data_column_change).setVisibility(View.GONE);
        	mRootView.findViewById(R.id.layout_data_column_margin_left).setVisibility(View.VISIBLE);
        	ListAdapter adapter = mStockAdapter2.getWrappedAdapterAt(0);
        	if (adapter instanceof StockListAdapter) {
        		((StockListAdapter) adapter).setLayout(R.layout.lite_list_item_latest_search_stock, false);
				if (mDataTypeIndexes != null && isResumed()) {
					refreshData(mDataTypeIndexes);
				}
        	}
        	else if (adapter instanceof ExpandableStockAdapter) {
                ((LatestSearchStockAdapter) ((ExpandableStockAdapter) adapter).getWrappedAdapter()).setLayout(R.layout.list_expandable_item_latest_search_stock, false);
				if (mDataTypeIndexes != null && isResumed()) {
					refreshData(mDataTypeIndexes);
				}
        	}
        }

        // Market types 2 and 3 draw the column headers without text shadow
        if (AppUtils.marketType != 2 && AppUtils.marketType != 3) {
            if (mCodeColumnView != null) {
                ((TextView) mCodeColumnView).setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
            }
            if (mChangeLabelView != null) {
                mChangeLabelView.setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
            }
            if (mChangeLabelView2 != null) {
                mChangeLabelView2.setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
            }
            if (mPriceLabelView != null) {
                mPriceLabelView.setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
            }
            if (mChangeDisplayView != null) {
                mChangeDisplayView.setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
            }
            if (mAccountView != null) {
                ((TextView) mAccountView).setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
            }
        }

		// Selection is cleared before the switch marks the column that the saved sort preference
		// points to.
		mCodeColumnView.setSelected(false);
		mPriceLabelView.setSelected(false);
		mChangeDisplayView.setSelected(false);
		mAccountView.setSelected(false);

		// The sort preference selects the column: 0 none, 1 code, 2 price column, 3 change-display
		// column, 4 change, 5 percent change. Only the code sort is ascending.
		switch (mSetting.getIntExtra(getSortingPrefKey(), 0)) {
            case 0:
                if (mCodeColumnView != null) {
                    mCodeColumnView.setSelected(false);
                }
                break;
            case 1:
                if (mCodeColumnView != null) {
                    mCodeColumnView.setSelected(true);
                    if (AppUtils.marketType != 2 && AppUtils.marketType != 3) {
                        ((TextView) mCodeColumnView).setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
                    }
                }
				// Pages 100 and 125 to 128 sort codes with mode 3, and all others with mode 0.
				switch (mPageType) {
					case 100:
					case 125:
					case 126:
					case 127:
					case 128:
						sortStockList(true, "code", 3);
						break;
					default:
						sortStockList(true, "code", 0);
						break;
				}
                break;
            case 2:
                // ETF page 12 with data type 2 sorts by premium on the account column instead of
                // the price column.
                if (mPageType == 12 && mDataTypeIndexes[0] == 2) {
                    if (mAccountView != null) {
                        mAccountView.setSelected(true);
                        if (AppUtils.marketType != 2 && AppUtils.marketType != 3) {
                            ((TextView) mAccountView).setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
                        }
                    }
                    sortStockList(false, "premium_pct", 1);
                }
                else {
                    if (mPriceLabelView != null) {
                        mPriceLabelView.setSelected(true);
                        if (AppUtils.marketType != 2 && AppUtils.marketType != 3) {
                            mPriceLabelView.setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
                        }
                    }
                    // The last argument is 2 when data type 1 is shown, and otherwise 1.
                    sortStockList(false, getSortFieldsForType(mDataTypeIndexes[0])[0], mDataTypeIndexes[0] == 1 ? 2 : 1);
                }
                break;
            case 3:
				if (mChangeDisplayView != null) {
					mChangeDisplayView.setSelected(true);
					if (AppUtils.marketType != 2 && AppUtils.marketType != 3) {
						mChangeDisplayView.setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
					}
				}
				if (mPageType == 12 && mDataTypeIndexes[0] == 2) {
					sortStockList(false, "nav_hk", 1);
				} else {
					sortStockList(false, getSortFieldsForType(mDataTypeIndexes[0])[1], mDataTypeIndexes[0] == 1 ? 2 : 1);
				}
                break;
            case 4:
                if (mChangeLabelView != null) {
                    mChangeLabelView.setSelected(true);
                    if (AppUtils.marketType != 2 && AppUtils.marketType != 3) {
                        mChangeLabelView.setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
                    }
                }
                String[] changeDirectionFields = { "change", "pct_change" };
                sortStockList(false, changeDirectionFields[0], 1);
                break;
			case 5:
				if (mChangeLabelView2 != null) {
					mChangeLabelView2.setSelected(true);
					if (AppUtils.marketType != 2 && AppUtils.marketType != 3) {
						mChangeLabelView2.setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
					}
				}
				String[] changeDirectionFields2 = { "change", "pct_change" };
				sortStockList(false, changeDirectionFields2[1], 1);
				break;
        }

        // A single notify after sorting redraws the list with the new order and header state.
        mStockAdapter2.notifyDataSetChanged();
    }

    private void requestIndexList(int... args) {
        String[] indexTypeIds = getResources().getStringArray(R.array.watch_list_a_share_index_symbol);
        String[] indexTypeNames = getResources().getStringArray(R.array.watch_list_a_share_index);

        // An index past the end of the symbol array falls back to the first index.
        int index = args[0] < indexTypeIds.length ? args[0] : 0;

        Request request = getRequest(9);
        request.putExtra("type_id", indexTypeIds[index]);
        ((MainActivity) getActivity()).sendRequest(request, this);
        ((MainActivity) getActivity()).showProgressDialog();
        ((MainActivity) getActivity()).updateHeaderTitle(indexTypeNames[index]);

        onRequestPrepared(request);
    }

    @Override
    protected void onDataRefresh() {
	    // The previous controller is deactivated and released before a new one is built, so each
	    // refresh leaves a single controller feeding the list.
	    if (mChartController != null && mChartController.isActivated()) {
	        mChartController.deactivate();
        }

        if (mChartController != null) {
            mChartController.release();
            mChartController = null;
        }

	    // The default market is SH for pages 78 and 87 only when the category index is 1, SH for
	    // pages 80 and 76, US for page 100, and null for all other pages.
	    String defaultMarket = null;
	    switch (mPageType) {
            case 78:
            case 87:
                if (mCategoryIndexes[0] == 1) {
                    defaultMarket = "SH";
                }
                break;
            case 80:
            case 76:
                defaultMarket = "SH";
                break;
            case 100:
                defaultMarket = "US";
                break;
        }

	    mChartController = new ChartController(getActivity(), defaultMarket) {
			@Override
			public void doRefresh() {
                // Chart updates that arrive while the fragment is not ready for update are
                // dropped.
                if (!WatchlistFragment2.this.isReadyForUpdate(null)) return;

                AppUtils.logMessage("ChartController", "ChartController ack");
				WatchlistFragment2.getAdapter(WatchlistFragment2.this).notifyDataSetChanged();
			}
		};
		mChartController.start();
		// Switching to immediate mode and flushing delivers any queued channel updates now rather
		// than batching them.
		mChartController.getChannelCache().setUpdateMode(ChannelCache.UpdateMode.IMMEDIATE);
		mChartController.getChannelCache().flushAllUpdates();

        // The innermost adapter is pointed at the new controller.
        ListAdapter adapter = mStockAdapter2;
        while (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof LatestSearchStockAdapter) {
            ((LatestSearchStockAdapter) adapter).setChartLoader(mChartController);
        }

        String requestKey = null;
        switch (mPageType) {
            case 10:
                requestKey = "indicesInfo";
                break;
            case 11:
            case 26:
                requestKey = "sectorInfo";
                break;
            case 12:
                // The ETF page loads its categories asynchronously and returns. The category-data
                // path and onRefreshTick are skipped.
                AppExtensionsKt.loadEtfCategory(this, mSetting.getIntExtra("language", 0), data -> onWatchlistLoaded(data));
                return;
            case 109:
                // Page 109 filters by category and then falls through to the refresh-tick or
                // notify branch, since requestKey stays null.
                filterWatchlist(mCategoryIndexes);
                break;
        }

        if (requestKey != null) {
            // The category list is cleared before rebuilding, so repeated refreshes do not
            // accumulate entries.
            mListConstituentsCategory.clear();
            mMapConstituentsStocks = ((MWinnerApplication) getActivity().getApplication()).getDataManagerInstance().getCategoryData(requestKey, com.valletro.struc.Market.HK).getEntries();

            int categorySize = mMapConstituentsStocks.size();
            for (CharSequence category : mMapConstituentsStocks.keySet()) {
                SortableEntry entry = new SortableEntry(
                        (DataField) mMapConstituentsStocks.get(category),
                        AppConstants.LANGUAGE_KEYS[mSetting.getIntExtra("language", 0)],
                        category
                );

                // Only categories that have a stock list in the map are offered.
                if (AppUtils.getListFromMap(mMapConstituentsStocks, category) != null) {
                    AppUtils.logMessage(logTag, "mListConstituentsCategory:" + entry.getLabel());
                    AppUtils.logMessage(logTag, "mListConstituentsCategory:" + entry.toString());
                    mListConstituentsCategory.add(entry);
                }
            }

            // The stored indices are converted with toListIndices before quotes are requested. A
            // null array is passed through unchanged.
            if (mCategoryIndexes != null) {
                mCategoryIndexes = toListIndices(mCategoryIndexes);
            }
            requestQuotes(mCategoryIndexes);
        }
        else if (!activityFlag) {
            onRefreshTick();
        } else {
            mStockAdapter2.notifyDataSetChanged();
        }
    }
}
