/*
 * Base for the app's content fragments, hosted by MainActivity, which every cast here assumes. It
 * builds the view through subclass hooks and keeps one request per job id, remembering the last id
 * asked for so a refresh can re-run it. Refreshes come from pull-to-refresh, from a
 * self-rescheduling polling runnable, or from event 1, and all pass through onReceiveEvent.
 * onResume and onPause start and stop ads and the delayed binary load for fragments outside fixed
 * type lists. For chosen request ids, onResponse fills each returned stock from the "perfInfo"
 * data masters.
 */
package com.valletro.mwinner.fragment;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.core.Application;
import com.valletro.model.IInfoDataModel;
import com.valletro.mwinner.MWinnerApplication;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.struc.IMarketConstants;

import java.util.ArrayList;
import java.util.Map;

public abstract class BaseFragment extends Fragment implements OnResponseListener, BounceListView.OnRefreshListener {

    public final String TAG = this.getClass().getSimpleName();

    /**
     * Requests keyed by job id and made once by onCreateRequest, so extras set on a request stay
     * in place for every later execution of that job.
     */
    private SparseArray<Request> mRequestArray;

    /**
     * Job id from the latest obtainRequest call; it stays -1 until then, so obtainLastRequest
     * before any request asks onCreateRequest for job -1.
     */
    private int nLastJobId = -1;

    /**
     * A dialog opened by a subclass; onPause dismisses it and clears the field so it is not
     * dismissed twice.
     */
    protected Dialog mDialog;

    /**
     * Delay in milliseconds between refreshes. The runnable reads it on each run, so
     * setPollingInterval takes effect from the next reschedule.
     */
    private int mPollingInterval = 10000; // 10 sec
    private Handler mPollingHandler = new Handler();
    /**
     * Each run refreshes and then posts itself again, so once started it keeps going until
     * stopPolling removes it.
     */
    private Runnable mPollingRunnable = new Runnable() {
        @Override
        public void run() {
            onRefresh();
            mPollingHandler.postDelayed(mPollingRunnable, mPollingInterval);
        }
    };
    
    /**
     * Set on each onResume from MainActivity.isBinaryReady for subclasses to check.
     */
    protected boolean bResumeWithBinayData = false;

    public BaseFragment() {
        super();
        mRequestArray = new SparseArray<Request>();
    }

    public int getPollingInterval() {
        return mPollingInterval;
    }

    public void setPollingInterval(int nPollingInterval) {
        this.mPollingInterval = nPollingInterval;
    }

    public void startPolling() {
        // Removing first keeps repeated startPolling calls from running two chains at once. post
        // runs the first refresh at once, not after one interval.
        mPollingHandler.removeCallbacks(mPollingRunnable);
        mPollingHandler.post(mPollingRunnable);
    }

    public void stopPolling() {
        mPollingHandler.removeCallbacks(mPollingRunnable);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.e(TAG, "onCreateView....................");
        // The listed fragments keep the activity's current orientation. Every other fragment locks
        // it to getScreenOrientation, which is portrait unless a subclass overrides it.
        if (!(this instanceof TitleBarFragment)
                && !(this instanceof MenuFragment)
                && !(this instanceof LoginFragment)
                && !(((Object) this) instanceof SettingFragment)
                && !(this instanceof MarketOverviewFragment)
                && !(this instanceof RelatedSecuritiesFragment)
                && !(this instanceof AccountActivationFragment)
                && !(this instanceof TeletextBidAskFragment)
                && !(((Object) this) instanceof TeletextBrokersFragment)
                && !(((Object) this) instanceof TeletextDualQuoteFragment)
                && !(((Object) this) instanceof TeletextFragment)
                ) {
            
            getActivity().setRequestedOrientation(getScreenOrientation());
        }
        
        onPreCreateView(savedInstanceState);
        View view = onFindView(inflater, container, savedInstanceState);
        onInitView(view);
        onSetView(view);

        onPostCreateView();
        return view;
    }

    public int getScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public Request obtainRequest() {
        return obtainRequest(0);
    }

    /**
     * The job id is recorded even when creation fails. A new request gets this class's simple name
     * as its action, and a null result is not cached, so the next call tries again.
     */
    public Request obtainRequest(int nJobId) {
        Request request = this.mRequestArray.get(nJobId);

        this.nLastJobId = nJobId;

        if (request == null) {
            request = onCreateRequest(nJobId);

            if (request != null) {
                request.setAction(this.TAG);
                this.mRequestArray.put(nJobId, request);
            }
        }

        return request;
    }

    /**
     * Repeats the most recent job; if its request could not be created before, creation is tried
     * again here.
     */
    public Request obtainLastRequest() {
        return obtainRequest(nLastJobId);
    }

    protected void onPreCreateView(Bundle savedInstanceState) {
    }

    protected abstract View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void onInitView(View view);

    protected abstract void onSetView(View view);

    protected void onPostCreateView() {
    }

    protected abstract Request onCreateRequest(int nJobId);

    @Override
    public void onResume() {
        super.onResume();

        final MainActivity activity = (MainActivity) getActivity();
        
        bResumeWithBinayData = activity.isBinaryReady();
        
        // The 500 ms delay is followed by a check that the fragment is still resumed and not being
        // removed, so a fragment paused or popped in the meantime skips the load.
        if (activity.isBinaryReady()) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isResumed() && !isRemoving()) {
                        loadBinaryData();
                    }
                }
            }, 500);
        }
        
        // Fragments in this list never start ads on resume; for all others, the flag tells the
        // activity whether this is a UsQuoteFragment.
        if (!(this instanceof TitleBarFragment)
                && !(this instanceof MenuFragment) 
                && !(this instanceof LoginFragment)
                && !(((Object) this) instanceof SettingFragment)
                && !(this instanceof CrazyAdFragment)
                
            && !(this instanceof MarketOverviewFragment)
                && !(this instanceof RelatedSecuritiesFragment)
                && !(this instanceof TeletextDemoFragment)
                && !(((Object) this) instanceof TeletextFragment)
                && !(((Object) this) instanceof StartFragment)
                && !(this instanceof AccountActivationFragment)
                && !(this instanceof TeletextBidAskFragment)
                && !(((Object) this) instanceof TeletextBrokersFragment)
                && !(((Object) this) instanceof TeletextDualQuoteFragment)
                && !(((Object) this) instanceof TeletextFragment)
                
                ) {
            activity.startAd(((Object) this) instanceof UsQuoteFragment);
        }
    }

    @Override
    public void onPause() {
    	Util.e(TAG, "onStop....................");
    	super.onPause();

    	if (mDialog != null) {
    		mDialog.dismiss();
    		mDialog = null;
    	}
        
        // Same type list as in onResume, so ads started on resume are stopped on pause for the
        // same fragments.
        if (!(this instanceof TitleBarFragment)
                && !(this instanceof MenuFragment) 
                && !(this instanceof LoginFragment)
                && !(((Object) this) instanceof SettingFragment)
                && !(this instanceof CrazyAdFragment)
            && !(this instanceof MarketOverviewFragment)
                && !(this instanceof RelatedSecuritiesFragment)
                && !(this instanceof TeletextDemoFragment)
                && !(((Object) this) instanceof TeletextFragment)
                && !(((Object) this) instanceof StartFragment)
                && !(this instanceof AccountActivationFragment)
                && !(this instanceof TeletextBidAskFragment)
                && !(((Object) this) instanceof TeletextBrokersFragment)
                && !(((Object) this) instanceof TeletextDualQuoteFragment)
                && !(((Object) this) instanceof TeletextFragment)
                ) {
            final MainActivity activity = (MainActivity) getActivity();
            activity.stopAd();
        }
    }

    protected void loadBinaryData() {
        
    }

    @Override
	public boolean isReady(Request request) {
        // True only while added, resumed, not being removed and not detached; refreshes for a
        // fragment in any other state are dropped.
        if (isAdded()) {
            if (isResumed()) {
                if (!isRemoving() && !isDetached()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onResponse(Response response) {
        // A missing status reads as 5, so only an explicit 0 leads to any filling of stocks.
        int nStatus = response.getIntExtra("status", 5);
        if (nStatus == 0) {
            try {
                Request request = (Request) response.getParcelableExtra("request");
                switch (request.getRequestId()) {
                    case 16:
                        // For request id 16, stocks are filled only when the request's "quality"
                        // extra is 3; a request without it reads as 2 and is left as is.
                        if (request.getIntExtra("quality", 2) == 3) {
                            ArrayList<Stock> stockList = response.getParcelableArrayListExtra("body");
                            for (Stock stock : stockList) {
                                completeDataWithBinaryData(stock);
                            }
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
                        ArrayList<Stock> array = response.getParcelableArrayListExtra("body");
                        for (Stock stock : array) {
                            completeDataWithBinaryData(stock);
                        }
                        break;
                    default:
                        break;
                }
            } catch (NullPointerException e) {
            }
        }
    }
    
    /**
     * Empty hook; subclasses override it to report a screen view after a request runs.
     */
    public void trackView(Request request) {
    
    }

    /**
     * Event ids not listed in the switch are only logged.
     */
    public void onReceiveEvent(int nEventId) {
        Util.e(TAG, "onReceiveEvent:" + nEventId);
        MainActivity activity = (MainActivity) getActivity();
        switch (nEventId) {
            // refresh
            case 1:
                // Re-executes the cached request for the last job id, and only while isReady
                // holds.
                Request request = obtainLastRequest();
                if (request != null) {
                    if (isReady(request)) {
                        activity.execute(request, this);
                        trackView(request);
                    }
                }
                break;
            // back
            case 22:
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                break;
                
            // binary data ready
            case 19:
                loadBinaryData();
                break;
        }
    }

    /**
     * The view is ignored; handling depends on the event id alone.
     */
    public void onReceiveEvent(int nEventId, View v) {
        onReceiveEvent(nEventId);
    }

    @Override
    public void onRefresh() {
        onReceiveEvent(1);
    }
    /**
     * Fills gaps in a stock from local data. First it sets nav_hk: with both nav_currency and
     * etf_nav present, etf_nav is converted to HKD (etf_nav 10 at rate 7.8 gives 78); otherwise
     * etf_nav is copied as is, or 0 if missing. Next it builds a lookup key, tries the HK master
     * and then the CN master, and returns if neither has the key.
     */
    protected void completeDataWithBinaryData(Stock stock){
    	if(stock !=null){
        	MWinnerApplication app = ((MWinnerApplication)getActivity().getApplication());
    		Map<CharSequence, Object> array = Application.getInstance()
    				.getDataMaster("perfInfo", IMarketConstants.MarketType.HK).asMap();
    		
    		if (stock.hasExtra("nav_currency") && stock.hasExtra("etf_nav")) {
    			float nRate = ((MainActivity) getActivity()).getCurrencyConversionInfo(stock.getStringExtra("nav_currency"), "HKD");
            	float fHkEtf = stock.getFloatExtra("etf_nav", 0f) * nRate;
				stock.putExtra("nav_hk", fHkEtf);
			}else{
				stock.putExtra("nav_hk", stock.getFloatExtra("etf_nav", 0f));
			}
    		
    		
        	// An int turned into a string never contains a dot, so ".HK" is always added; code 5
        	// becomes "5.HK", and a stock with no code becomes "0.HK".
        	String secCode = stock.getIntExtra("code", 0) +"";
        	if(!secCode.contains("."))
        		secCode+=".HK";
        	
        	// A symbol extra replaces the key built from the code, so "000001.SH" is used as it
        	// stands.
        	if(stock.hasExtra("symbol"))
        		secCode = stock.getStringExtra("symbol");
        	
        	// For example, "5.HK" becomes key "5" and "000001.SH" becomes "2000001".
        	secCode = convertToMDFSecurityCode(secCode);
        	
        	IInfoDataModel model = (IInfoDataModel) array.get(secCode);
        	if(model == null){
        		array = Application.getInstance()
        				.getDataMaster("perfInfo", IMarketConstants.MarketType.CN).asMap();
        		model = (IInfoDataModel) array.get(secCode);
        		if(model == null)
        		return;
        	}

    		
        	// A field is filled only when it is missing or exactly 0, so non-zero values from the
        	// server are kept.
        	if(stock.getFloatExtra("52_week_high", 0f) == 0f)
        		stock.putExtra("52_week_high", model.getFloatValue(100018));
        	
        	if(stock.getFloatExtra("52_week_low", 0f) == 0f)
        		stock.putExtra("52_week_low", model.getFloatValue(100017));
    		
    		
    		if(stock.getFloatExtra("_1_month_high", 0f) == 0f)
    			stock.putExtra("_1_month_high", model.getFloatValue(100009));
    		
    		if(stock.getFloatExtra("_1_month_low", 0f) == 0f)
    			stock.putExtra("_1_month_low", model.getFloatValue(100008));
    		
    		
    		if(stock.getFloatExtra("_2_month_high", 0f) == 0f)
    			stock.putExtra("_2_month_high", model.getFloatValue(100012));
    		
    		if(stock.getFloatExtra("_2_month_low", 0f) == 0f)
    			stock.putExtra("_2_month_low", model.getFloatValue(100011));
    		
    		
    		if(stock.getFloatExtra("_3_month_high", 0f) == 0f)
    			stock.putExtra("_3_month_high", model.getFloatValue(100015));
    		
    		if(stock.getFloatExtra("_3_month_low",0f) == 0f)
    			stock.putExtra("_3_month_low", model.getFloatValue(100014));
    		
    		
    		if(stock.getFloatExtra("_1_week_high",0f) == 0f)
    			stock.putExtra("_1_week_high", model.getFloatValue(100003));
    		
    		if(stock.getFloatExtra("_1_week_low",0f) == 0f)
    			stock.putExtra("_1_week_low", model.getFloatValue(100002));
    		
    		
    		if(stock.getFloatExtra("_2_week_high",0f) == 0f)
    			stock.putExtra("_2_week_high", model.getFloatValue(100006));
    		
    		if(stock.getFloatExtra("_2_week_low",0f) == 0f)
    			stock.putExtra("_2_week_low", model.getFloatValue(100005));
    		
    		
    		if(stock.getFloatExtra("prev_close",0f) == 0f)
    			stock.putExtra("prev_close", model.getFloatValue(100005));
    	}    	
    }

    /**
     * Returns false, meaning the key was not handled; subclasses override this to take keys.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
    
    /**
     * A ".HK" suffix is removed; five named Shanghai codes, matched without regard to case, map to
     * 7-digit keys starting with 2; any other code loses every ".HK" in it, so "600000.SH" passes
     * through unchanged.
     */
    private String convertToMDFSecurityCode(String secCode) {
		String flag = ".HK";
		String flagSH = ".SH";

		if (secCode.endsWith(flag))
			secCode = secCode.replace(flag, "");
		else if (secCode.equalsIgnoreCase("000001" + flagSH))
			secCode = "2000001";
		else if (secCode.equalsIgnoreCase("000002" + flagSH))
			secCode = "2000002";
		else if (secCode.equalsIgnoreCase("000003" + flagSH))
			secCode = "2000003";
		else if (secCode.equalsIgnoreCase("000008" + flagSH))
			secCode = "2000008";
		else if (secCode.equalsIgnoreCase("000300" + flagSH))
			secCode = "2000300";
		else
			secCode = secCode.replace(flag, "");

		return secCode;
	}

}
