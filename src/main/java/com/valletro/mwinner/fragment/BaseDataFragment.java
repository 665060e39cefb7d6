/*
 * Base class for data screens. It builds requests by id and caches them, sends the current one
 * through MainActivity when an event arrives or a timer ticks, and fills in received stock records
 * from data sets held by the data manager. onCreateView runs the subclass hooks in a fixed order.
 * onResume syncs the activity's menu with the top page id, and onPause dismisses the progress
 * dialog and usually stops the activity's refresh timer. Responses are routed by their request's
 * main flags into completeDataWithBinaryData, which only fills stock fields that are still zero or
 * missing.
 */
package com.valletro.mwinner.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.common.RequestHandler;
import app.fragments.AccountActivationFragment;
import app.fragments.CrazyAdFragment;
import app.fragments.HomeMenuFragment;
import app.fragments.HotStartFragment;
import app.fragments.InternalPromotionAdFragment;
import app.fragments.LiveVideoFragment;
import app.fragments.LoginFragment;
import app.fragments.MarketOverviewFragment2;
import app.fragments.NoticeBoxFragment;
import app.fragments.TeletextDemoFragment;
import app.fragments.WatchlistFragment;
import app.model2.DataField;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MWinnerApplication;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.util.StockExtensions;
import com.valletro.mwinner.util.TaskRunner;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.struc.Market;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public abstract class BaseDataFragment extends Fragment
        implements RequestHandler, BounceListView.RefreshListener
{
    
    /**
     * Dismissed and cleared in onPause, so a subclass showing it must allow for it being null
     * after the fragment resumes.
     */
    protected Dialog progressDialog;
    
    protected static boolean sEnabled;
    
    /**
     * Holds the simple name of the runtime subclass, not of this base class. It is used both as
     * the log tag and as the action stamped on every cached request.
     */
    public final String logTag = this.getClass().getSimpleName();
    
    /**
     * Maps a request id to the request created for it, so createRequest runs once per id until
     * resetRequests clears the map.
     */
    private SparseArray<Request> requestCache = new SparseArray<Request>();
    
    /**
     * Starts at -1, meaning no request chosen yet. getRequest updates it on every call, including
     * calls that create nothing.
     */
    private int currentRequestId = -1;
    
    /**
     * Delay in milliseconds between refresh ticks. The default of 10000 gives one tick every 10
     * seconds.
     */
    private int refreshInterval = 10000;
    
    /**
     * Set in onResume from MainActivity.isSettingEnabled().
     */
    protected boolean activityFlag = false;
    
    /**
     * Passed to MainActivity.updateMenuSelection in onResume. A value of 3 skips the menu and live
     * video update entirely.
     */
    private int pageMode = 1;
    
    /**
     * The no-argument Handler runs posted work on the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler();
    
    /**
     * Re-posts itself after each tick, so one post from startRefresh keeps a chain going until
     * stopRefresh removes it. A new interval takes effect at the next re-post.
     */
    private Runnable refreshRunnable = new Runnable()
    {
        
        @Override
        public void run()
        {
            onRefreshTick();
            handler.postDelayed(refreshRunnable, refreshInterval);
        }
        
    };
    
    /**
     * Turns an exchange-suffixed code into the key used by the perfInfo maps. For example,
     * "600000.SH" becomes "2600000", "000001.SZ" becomes "1000001" and "700.HK" becomes "700". A
     * non-numeric prefix before .SH or .SZ makes Integer.parseInt throw NumberFormatException,
     * which propagates to the caller.
     */
    private String toCodeKey(final String code)
    {
        if (code.endsWith(".SH"))
        {
            return "" + (Integer.parseInt(code.replace(".SH", "")) + 2000000);
        }
        if (code.endsWith(".SZ"))
        {
            return "" + (Integer.parseInt(code.replace(".SZ", "")) + 1000000);
        }
        // Yes, this branch includes everything including US
        return code.replace(".HK", "");
    }
    
    /**
     * Used by the delayed retry in onReceiveEvent, so that the lambda re-enters the full event
     * dispatch rather than calling onDataRefresh directly.
     */
    private void redispatchEvent(final int event)
    {
        onReceiveEvent(event);
    }
    
    /**
     * Runs onDataRefresh only if the fragment is still resumed and not being removed when the
     * delayed task from onResume fires 300 ms later.
     */
    private void refreshIfShown()
    {
        if (isResumed() && !isRemoving())
        {
            onDataRefresh();
        }
    }
    
    public Request getCurrentRequest()
    {
        return getRequest(currentRequestId);
    }
    
    public Request getDefaultRequest()
    {
        return getRequest(0);
    }
    
    /**
     * currentRequestId moves to id before creation is attempted, so a failed creation still
     * changes the current request. A null result from createRequest is not cached, so the next
     * call for that id tries createRequest again.
     */
    public Request getRequest(int id)
    {
        Request request = requestCache.get(id);
        currentRequestId = id;
        if (request == null)
        {
            request = createRequest(id);
            if (request == null)
            {
                return request;
            }
            // Stamps each new request with the subclass name before caching it, so later calls
            // return the already-tagged instance.
            request.setAction(logTag);
            requestCache.put(id, request);
        }
        return request;
    }
    
    public void onEnterPage()
    {
    }
    
    public boolean handleTouch(MotionEvent event)
    {
        return false;
    }
    
    public boolean handleKeyEvent(final int keyCode, final KeyEvent event)
    {
        return false;
    }
    
    /**
     * Called at the end of view creation, after the views are bound.
     */
    protected void onViewReady()
    {
    }
    
    /**
     * Restores state when the view is created.
     */
    protected void onRestoreState(Bundle savedInstanceState)
    {
    }
    
    /**
     * Central event dispatcher. Numeric event codes select an action, and codes not listed here
     * are only logged. onEventClick and onRefreshTick both route through this method.
     */
    public void onReceiveEvent(int event)
    {
        AppUtils.logMessage(logTag, "onReceiveEvent:" + event);
        MainActivity activity = (MainActivity) getActivity();
        switch (event)
        {
        case 1: // send the current request
            Request request = getCurrentRequest();
            // handles() checks only the fragment's lifecycle state, so a paused, removed or
            // detached fragment sends nothing.
            if (request != null && handles(request))
            {
                // Copies the activity's current language setting into the cached request before
                // sending, so a request built before a language change picks up the new value.
                if (((MainActivity) getActivity()).getSetting().getIntExtra("language", 0) != request.getIntExtra("language", 0))
                {
                    request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 0));
                }
                activity.sendRequest(request, this);
                // Called after the send, so subclasses see the request exactly as it was passed to
                // sendRequest.
                onRequestPrepared(request);
            }
            break;
        case 22: // back
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            break;
        // Event 19 calls onDataRefresh while the fragment is resumed. Otherwise it re-dispatches
        // itself every 300 ms until the fragment is resumed.
        case 19:
            if (isResumed())
            {
                onDataRefresh();
            }
            else
            {
                // Retry later until the fragment is visible
                TaskRunner.runDelayed(true, 300L, () -> redispatchEvent(event));
            }
            break;
        case 65:
            activity.showLiveVideo();
            break;
        // Dismisses every DialogFragment among the child fragments, leaving other child fragments
        // in place.
        case 78:
            for (Fragment f : getChildFragmentManager().getFragments())
            {
                if (f instanceof DialogFragment)
                    ((DialogFragment) f).dismiss();
            }
            break;
        }
    }
    
    public void onEventClick(int event, View v)
    {
        onReceiveEvent(event);
    }
    
    public int getCurrentRequestId()
    {
        return currentRequestId;
    }
    
    public FragmentActivity getHostActivity()
    {
        return getActivity();
    }
    
    public Context getHostContext()
    {
        return getContext();
    }
    
    public Resources getResourcesSafe()
    {
        return getResources();
    }
    
    public String getStringRes(int resId)
    {
        return getString(resId);
    }
    
    public Bundle getFragmentArguments()
    {
        return getArguments();
    }
    
    /**
     * Returns the fragment's arguments bundle, just as getFragmentArguments does.
     */
    public Bundle requestCache()
    {
        return getArguments();
    }
    
    public boolean isAttachedState()
    {
        return isAdded();
    }
    
    public boolean isFinishingState()
    {
        return isRemoving();
    }
    
    public boolean isViewDetached()
    {
        return isDetached();
    }
    
    public void setPageMode(int mode)
    {
        this.pageMode = mode;
    }
    
    public int getPageMode()
    {
        return pageMode;
    }
    
    /**
     * Read by onCreateView to set the activity orientation. Subclasses override it to request a
     * different orientation.
     */
    public int getDefaultOrientation()
    {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
    
    public void setRefreshInterval(int interval)
    {
        this.refreshInterval = interval;
    }
    
    /**
     * The decision ignores the request entirely. It is true only while the fragment is added,
     * resumed, not being removed and not detached.
     */
    @Override
    public boolean handles(Request request)
    {
        return isAdded() && isResumed() && !isRemoving() && !isDetached();
    }
    
    /**
     * Final, so subclasses customise creation only through the hooks, which always run in this
     * order: restore state, create the content view, onViewCreated, onBindViews, onViewReady.
     * onViewCreated here is the one-argument abstract overload, not Fragment.onViewCreated(View,
     * Bundle).
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        AppUtils.logMessage(logTag, "onCreateView....................");
        // The orientation is forced only for fragment types outside this list, and only while the
        // activity is not showing live video.
        if (!(this instanceof HeaderFragment || this instanceof HomeMenuFragment || this instanceof LoginFragment || this instanceof SettingFragment || this instanceof WatchlistFragment || this instanceof AccountActivationFragment || this instanceof TeletextQuoteFragment || this instanceof TeletextBrokersFragment || this instanceof TeletextDualQuoteFragment || this instanceof TeletextFragment || ((MainActivity) getActivity()).isLiveVideoShown()))
            getActivity().setRequestedOrientation(this.getDefaultOrientation());
        onRestoreState(savedInstanceState);
        View fragmentView = onCreateContentView(inflater, container, savedInstanceState);
        onViewCreated(fragmentView);
        onBindViews(fragmentView);
        onViewReady();
        return fragmentView;
    }
    
    @Override
    public void onPause()
    {
        AppUtils.logMessage(logTag, "onPause....................");
        super.onPause();
        // The dialog is dropped on pause, so a dialog shown by a subclass does not survive into
        // the next resume.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Every fragment type outside this list stops the activity-wide refresh timer on pause,
        // and listed types leave it running. This timer is separate from this fragment's own
        // refreshRunnable.
        if (!(this instanceof HeaderFragment || this instanceof HomeMenuFragment || this instanceof LoginFragment || this instanceof SettingFragment || this instanceof CrazyAdFragment || this instanceof InternalPromotionAdFragment || this instanceof MarketOverviewFragment2 || this instanceof PriceAlertFacebookLikeFragment || this instanceof NoticeBoxFragment || this instanceof WatchlistFragment || this instanceof TeletextDemoFragment || this instanceof app.fragments.TeletextFragment || this instanceof StartFragment || this instanceof HotStartFragment || this instanceof AccountActivationFragment || this instanceof TeletextQuoteFragment || this instanceof TeletextBrokersFragment || this instanceof TeletextDualQuoteFragment || this instanceof TeletextFragment || this instanceof LiveVideoFragment))
        {
            ((MainActivity) getActivity()).stopRefreshTimer();
        }
    }
    
    /**
     * Removing pending callbacks first keeps only one tick chain alive. The post runs the first
     * tick right away rather than after refreshInterval.
     */
    public void startRefresh()
    {
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
    }
    
    public void stopRefresh()
    {
        handler.removeCallbacks(refreshRunnable);
    }
    
    protected void onDataRefresh()
    {
    }
    
    public void onRequestPrepared(Request request)
    {
    }
    
    /**
     * Each tick resends the current request through event 1, subject to the same handles() check.
     */
    @Override
    public void onRefreshTick()
    {
        onReceiveEvent(1);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Assumes the fragment is hosted by MainActivity. The cast fails with ClassCastException
        // otherwise.
        final MainActivity mainActivity = (MainActivity) getActivity();
        activityFlag = mainActivity.isSettingEnabled();
        if (mainActivity.isSettingEnabled())
        {
            // The delayed check lets the refresh be skipped if the fragment has been paused or
            // removed within the 300 ms.
            TaskRunner.runDelayed(true, 300L, () -> refreshIfShown());
        }
        // Reads the first entry of the activity's "page_stack" list, which must be non-empty and
        // non-null for the unboxing to succeed.
        int id = mainActivity.getSetting().getIntegerArrayListExtra("page_stack").get(0);
        // Map the page id on top of the stack to the index passed to the activity
        int title;
        // For example, a page id of 72 gives title 8, 16 gives 4, and an id not listed, such as
        // 200, gives -1.
        switch (id)
        {
        case 0:
        case 149:
            title = 2;
            break;
        case 1:
        case 2:
        case 76:
        case 77:
        case 100:
        case 125:
            title = 3;
            break;
        case 3:
            title = 12;
            break;
        case 4:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 20:
        case 21:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 30:
        case 31:
        case 37:
        case 38:
        case 39:
        case 53:
        case 63:
        case 66:
        case 67:
        case 93:
        case 94:
        case 98:
        case 109:
        case 110:
        case 111:
        case 112:
        case 124:
        case 126:
        case 127:
        case 128:
        case 130:
        case 140:
        case 141:
        case 142:
        case 143:
        case 150:
            title = 7;
            break;
        case 5:
        case 33:
        case 69:
            title = 5;
            break;
        case 15:
            title = 14;
            break;
        case 16:
        case 17:
            title = 4;
            break;
        case 75:
        case 78:
        case 79:
        case 80:
        case 83:
        case 85:
        case 86:
        case 87:
        case 89:
        case 92:
        case 103:
        case 105:
        case 106:
        case 107:
        case 108:
            title = 6;
            break;
        case 19:
        case 117:
        case 133:
            title = 15;
            break;
        case 134:
            title = 13;
            break;
        case 71:
            title = 11;
            break;
        case 72:
            title = 8;
            break;
        case 73:
            title = 9;
            break;
        case 84:
            title = 1;
            break;
        default:
            title = -1;
            break;
        }
        // Page mode 3 leaves both the menu selection and the live video position untouched.
        int mode = this.pageMode;
        if (mode != 3)
        {
            mainActivity.updateMenuSelection(title, id, mode);
            mainActivity.updateLiveVideoPosition();
        }
    }
    
    /**
     * After this call, getCurrentRequest uses id -1 and every id goes back through createRequest
     * on its next use.
     */
    public void resetRequests()
    {
        currentRequestId = -1;
        requestCache.clear();
    }
    
    /**
     * Non-streaming path. IPO entries are still marked, but the offer price and change fields are
     * not touched.
     */
    protected void completeStock(Stock stock)
    {
        completeDataWithBinaryData(stock, false);
    }

    /**
     * Fills missing stock fields from the locally cached data sets.
     */
    protected synchronized void completeDataWithBinaryData(Stock stock, boolean streaming)
    {
        if (stock == null || getActivity() == null || !((MainActivity) getActivity()).isSettingEnabled() || stock.isStockCodeType())
        {
            return;
        }
        synchronized (BaseDataFragment.class)
        {
            // Leveraged & inverse ETF ratio
            final Map<Integer, Integer> etfMap = ((MainActivity) getActivity()).getLeveragedEtfMap();
            // The ETF map is keyed by the stock's integer "code" extra, which defaults to 0 when
            // absent.
            if (etfMap.get(stock.getIntExtra("code", 0)) != null)
            {
                stock.putExtra("etfs_l_i_ratio", etfMap.get(stock.getIntExtra("code", 0)).intValue());
                AppUtils.logMessage(logTag, "completeDataWithBinaryData#ETFs L&I found: " + stock.getIntExtra("code", 0));
            }
            
            // Mark IPO stocks and fill in the offer price
            try
            {
                final Map<CharSequence, DataField> ipoMap = ((MWinnerApplication) getActivity().getApplication())
                        .getDataManagerInstance().<DataField>getDataMaster2("iponewlisting", Market.HK).getMap();
                ipoMap.size();
                int ipoStockCode;
                float ipoOfferPrice;
                // Scans every IPO entry rather than looking one up, and compares each entry's
                // integer code with the stock's code.
                for (final DataField field : ipoMap.values())
                {
                    ipoStockCode = AppUtils.toInt(field.getRef(30000).toString());
                    ipoOfferPrice = field.getFloat(100001);
                    AppUtils.logMessage(logTag, "completeDataWithBinaryData: IPO "
                            + ipoStockCode + " , price: " + ipoOfferPrice);
                    if (ipoStockCode == stock.getIntExtra("code", 0))
                    {
                        stock.putExtra("is_ipo", true);
                        if (streaming)
                        {
                            // The offer price is applied only while streaming and when prev_close
                            // is NaN or zero. An offer price of zero sets change and pct_change to
                            // NaN and skips the computed change.
                            if (Float.isNaN(stock.getFloatExtra("prev_close", 0))
                                    || Float.compare(stock.getFloatExtra("prev_close", 0), 0.0f) == 0)
                            {
                                if (Float.compare(ipoOfferPrice, 0.0f) == 0)
                                {
                                    stock.putExtra("ipo_offer_price", ipoOfferPrice);
                                    stock.putExtra("change", Float.NaN);
                                    stock.putExtra("pct_change", Float.NaN);
                                    continue;
                                }
                                stock.putExtra("ipo_offer_price", ipoOfferPrice);
                                StockExtensions.computeChangeFromLast(stock);
                            }
                        }
                    }
                }
            }
            catch (final Exception ex)
            {
                AppUtils.logException(ex);
            }
            
            final Map<CharSequence, DataField> perfInfoMap = ((MWinnerApplication) getActivity().getApplication())
                    .getDataManagerInstance().<DataField>getDataMaster2("perfInfo", Market.HK).getMap();
            perfInfoMap.size();
            // NAV converted to HKD
            if (stock.hasExtra("nav_currency") && stock.hasExtra("etf_nav"))
            {
                // For example, etf_nav 10 with a rate of 7.8 gives nav_hk 78. Without both extras,
                // nav_hk takes etf_nav unchanged, or 0 when etf_nav is absent.
                float currencyRate = ((MainActivity) getActivity()).getCurrencyRate(
                        stock.getStringExtra("nav_currency"), "HKD");
                stock.putExtra("nav_hk", stock.getFloatExtra("etf_nav", 0) * currencyRate);
            }
            else
            {
                stock.putExtra("nav_hk", stock.getFloatExtra("etf_nav", 0));
            }
            
            // The integer code never contains a dot, so it always gets ".HK". For example, code
            // 700 becomes "700.HK", and toCodeKey reduces that to the key "700".
            String stockCode = "" + stock.getIntExtra("code", 0);
            if (!stockCode.contains("."))
            {
                stockCode = stockCode + ".HK";
            }
            // A "symbol" extra takes priority over the code, which lets .SH and .SZ symbols reach
            // their offset keys.
            final String exchange = stock.hasExtra("symbol") ? stock.getStringExtra("symbol") : stockCode;
            stockCode = toCodeKey(exchange);
            DataField perfInfo = perfInfoMap.get(stockCode);
            // The HK perfInfo set is searched first and the CN set second. If neither has the key,
            // the method returns without filling any range fields.
            if (perfInfo == null)
            {
                final Map<CharSequence, DataField> cnPerfInfoMap = ((MWinnerApplication) getActivity().getApplication())
                        .getDataManagerInstance().<DataField>getDataMaster2("perfInfo", Market.CN).getMap();
                cnPerfInfoMap.size();
                perfInfo = cnPerfInfoMap.get(stockCode);
                if (perfInfo == null)
                {
                    AppUtils.logMessage(logTag, "completeDataWithBinaryData: "
                            + stockCode + " NOT FOUND");
                    return;
                }
            }
            AppUtils.logInfo(logTag, "completeDataWithBinaryData: "+ stockCode);
            // Each range field is filled from perfInfo only when its current value is exactly 0,
            // so values already delivered by the server are never overwritten.
            if (stock.getFloatExtra("_6_month_high", 0.0f) == 0.0f)
            {
                stock.putExtra("_6_month_high", perfInfo.getFloat(100025));
            }
            if (stock.getFloatExtra("_6_month_low", 0.0f) == 0.0f)
            {
                stock.putExtra("_6_month_low", perfInfo.getFloat(100024));
            }
            if (stock.getFloatExtra("record_high", 0.0f) == 0.0f)
            {
                stock.putExtra("record_high", perfInfo.getFloat(100023));
            }
            if (stock.getFloatExtra("record_low", 0.0f) == 0.0f)
            {
                stock.putExtra("record_low", perfInfo.getFloat(100022));
            }
            if (stock.getFloatExtra("3y_high", 0.0f) == 0.0f)
            {
                stock.putExtra("3y_high", perfInfo.getFloat(100021));
            }
            if (stock.getFloatExtra("3y_low", 0.0f) == 0.0f)
            {
                stock.putExtra("3y_low", perfInfo.getFloat(100020));
            }
            if (stock.getFloatExtra("52_week_high", 0.0f) == 0.0f)
            {
                stock.putExtra("52_week_high", perfInfo.getFloat(100018));
            }
            if (stock.getFloatExtra("52_week_low", 0.0f) == 0.0f)
            {
                stock.putExtra("52_week_low", perfInfo.getFloat(100017));
            }
            if (stock.getFloatExtra("_1_month_high", 0.0f) == 0.0f)
            {
                stock.putExtra("_1_month_high", perfInfo.getFloat(100009));
            }
            if (stock.getFloatExtra("_1_month_low", 0.0f) == 0.0f)
            {
                stock.putExtra("_1_month_low", perfInfo.getFloat(100008));
            }
            if (stock.getFloatExtra("_2_month_high", 0.0f) == 0.0f)
            {
                stock.putExtra("_2_month_high", perfInfo.getFloat(100012));
            }
            if (stock.getFloatExtra("_2_month_low", 0.0f) == 0.0f)
            {
                stock.putExtra("_2_month_low", perfInfo.getFloat(100011));
            }
            if (stock.getFloatExtra("_3_month_high", 0.0f) == 0.0f)
            {
                stock.putExtra("_3_month_high", perfInfo.getFloat(100015));
            }
            if (stock.getFloatExtra("_3_month_low", 0.0f) == 0.0f)
            {
                stock.putExtra("_3_month_low", perfInfo.getFloat(100014));
            }
            if (stock.getFloatExtra("_1_week_high", 0.0f) == 0.0f)
            {
                stock.putExtra("_1_week_high", perfInfo.getFloat(100003));
            }
            if (stock.getFloatExtra("_1_week_low", 0.0f) == 0.0f)
            {
                stock.putExtra("_1_week_low", perfInfo.getFloat(100002));
            }
            if (stock.getFloatExtra("_2_week_high", 0.0f) == 0.0f)
            {
                stock.putExtra("_2_week_high", perfInfo.getFloat(100006));
            }
            if (stock.getFloatExtra("_2_week_low", 0.0f) == 0.0f)
            {
                stock.putExtra("_2_week_low", perfInfo.getFloat(100005));
            }
            if (stock.getFloatExtra("prev_close", 0.0f) == 0.0f)
            {
                stock.putExtra("prev_close", perfInfo.getFloat(100005));
            }
        }
    }
    
    /**
     * Returns null when the id is not supported. getRequest then leaves nothing cached for that
     * id.
     */
    protected abstract Request createRequest(int requestID);
    
    /**
     * Fill in this method to create the contextual part of the fragment.
     */
    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    
    /**
     * If you would like to work on the view, implement it here.
     */
    protected abstract void onViewCreated(View v);
    
    /**
     * If you have any view field, bind them here. i.e. action, label, etc. You would like to do it here especially in follow case: 1. reuse the view 2.
     * behavior and action of the view are the same in different fragment(UI)
     */
    protected abstract void onBindViews(View v);
    
    /**
     * Only status 0 is processed. A missing status reads as 5 and is ignored. The original
     * request, carried inside the response, decides the handling through its main flags.
     */
    @Override
    public void onResponse2(final Response response)
    {
        if (response.getIntExtra("status", 5) == 0)
        {
            final Request request = (Request) response.getParcelableExtra("request");

            try
            {
                switch (request.getMainFlags())
                {
                case 16:
                    // Apply on the UI thread
                    final int quality = request.getIntExtra("quality", 2);
                    // Only quality 3 responses to flag 16 requests are completed, and that happens
                    // on the UI thread via applyStreamingBody. Other qualities are dropped here.
                    if (quality == 3)
                    {
                        requireActivity().runOnUiThread(() -> applyStreamingBody(response));
                    }
                    break;
                case 56:
                case 64:
                case 72:
                case 104:
                case 112:
                case 136:
                case 164:
                case 168:
                case 172:
                case 176:
                case 184:
                case 188:
                case 508:
                {
                    // A null body ends the handler with no further processing.
                    final ArrayList<Parcelable> list = response.getParcelableArrayListExtra("body");
                    if (list == null)
                    {
                        return;
                    }
                    // Each stock is completed with streaming set to true, so IPO offer prices may
                    // be applied.
                    for (Parcelable p : list)
                    {
                        final Stock stock = (Stock) p;
                        if (!"US".equalsIgnoreCase(stock.getStringExtra("exchange")))
                            completeDataWithBinaryData(stock, true); // US data is not completed
                    }
                }
                    break;
                case 512:
                    // The leveraged ETF map is looked up here by the plain integer form of the
                    // string code. Stocks whose code fails StockCodes.isStockCode are left
                    // unchanged.
                    final ArrayList<Parcelable> list2 = response.getParcelableArrayListExtra("body");
                    final Map<Integer, Integer> leveragedEtfMap = ((MainActivity) getActivity()).getLeveragedEtfMap();
                    if (list2 == null || leveragedEtfMap == null)
                    {
                        return;
                    }
                    for (Parcelable p : list2)
                    {
                        final Stock stock = (Stock) p;
                        final String code = stock.getStringExtra("code");
                        if (StockCodes.isStockCode(code))
                        {
                            final int code_h = AppUtils.parseIntSafe(StockCodes.toPlainCode(code));
                            if (leveragedEtfMap.containsKey(code_h))
                            {
                                stock.putExtra("etfs_l_i_ratio", (Serializable) leveragedEtfMap.get(code_h));
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            }
            catch (NullPointerException ex)
            {
                AppUtils.logException(ex);
            }
        }
    }
    
    /**
     * Streaming is true only for a streaming_response of 3 or 4. A missing value reads as -1, so
     * the stocks are then completed as non-streaming.
     */
    private void applyStreamingBody(final Response response)
    {
        final ArrayList<Parcelable> list = response.getParcelableArrayListExtra("body");
        if (list == null)
        {
            return;
        }
        final int streamingType = response.getIntExtra("streaming_response", -1);
        boolean streaming = streamingType == 3
                || streamingType == 4;
        
        Stock stock;
        for (Parcelable p : list)
        {
            stock = (Stock) p;
            // The two indicator extras are removed before completion, so stale values from an
            // earlier update are not shown alongside the refreshed fields.
            stock.removeExtra("period_high_low");
            stock.removeExtra("high_low_indicator");
            completeDataWithBinaryData(stock, streaming);
        }
    }
}
