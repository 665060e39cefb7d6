/*
 * Caches intraday chart data for each stock and serves quote figures from that cache. Each query
 * call starts a background task. Unless every requested code has already completed, the task adds
 * the codes to a history capped at 100 entries and sends one request on data channel 5 covering
 * the whole history. modelPropertyInit stores each model's chart info under its code with ".HK"
 * stripped. modelPropertyChange marks a code complete on "_CI_READY" and runs ack on the UI
 * thread. Until a code is both stored and completed, the String getters return null or 0.
 */
package com.valletro.mwinner.controller;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.valletro.calculator.Functions;
import com.valletro.comp.model.StockChartInfoModel;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.dataManager.MDFUtilities;
import com.valletro.message.AAChartMessage;
import com.valletro.model.AbstractModel;
import com.valletro.model.CustPropertyChangeEvent;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Util;
import com.valletro.struc.IDataSet;
import com.valletro.struc.idata2.StockChartInfo;
import com.valletro.trading.TradingProfile;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ChartController extends BaseController {
	public static final String TAG = "ChartController";

	// chart info of small charts, keyed by code without ".HK"
	private Map<String, StockChartInfo> mSmallChartArray = new HashMap<String, StockChartInfo>();
	
	/**
	 * Codes sent in requests, oldest first; the background task and clearChartInfo both access it
	 * only while synchronized on this list.
	 */
	private ArrayList<String> mQueryHistory = new ArrayList<String>();
	/**
	 * Codes without ".HK" whose "_CI_READY" event has arrived; modelPropertyChange adds to it and
	 * the background task reads it.
	 */
	private List<String> mCompletedList = new Vector<String>();
	/**
	 * Copied into every request the task builds; it stays SNAPSHOT until setDataUpdateMode is
	 * called.
	 */
	private IServiceRequest.DataUpdateMode mDataUpdateMode = IServiceRequest.DataUpdateMode.SNAPSHOT;
	
	private Date mHongKongLastTradeDate;
	private Date mChinaLastTradeDate;
	private Handler mHandler;
	private QueryTask mQueryTask;
	
	/**
	 * Last trade dates come from the live trading calendar when getAppVersion() is null; otherwise
	 * they are parsed as yyyy-MM-dd from extras, falling back to the calendar on ParseException.
	 */
	public ChartController(Activity act) {
		super(act);
		MainActivity mainActivity = (MainActivity)act;
		if(mainActivity.getAppVersion()==null){
			mHongKongLastTradeDate = MDFUtilities.getLiveTradingCalendar(
					TradingProfile.TDP_PROFILE_HK).getTime();
			mChinaLastTradeDate = MDFUtilities.getLiveTradingCalendar(
					TradingProfile.TDP_PROFILE_SHSZ).getTime();
		}else{
		
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			mHongKongLastTradeDate = dateFormat.parse(mainActivity.getAppVersion().getStringExtra("hk_market_last_trading_date"));
			mChinaLastTradeDate = dateFormat.parse(mainActivity.getAppVersion().getStringExtra("china_market_last_trading_date"));
		} catch (ParseException e) {
			mHongKongLastTradeDate = MDFUtilities
					.getLiveTradingCalendar(TradingProfile.TDP_PROFILE_HK)
					.getTime();
			mChinaLastTradeDate = MDFUtilities
					.getLiveTradingCalendar(TradingProfile.TDP_PROFILE_SHSZ).getTime();
				
			}
		}
		mHandler = new Handler();
		// Channel 5 is the same number QueryTask passes to requestData.
		addDataChannel(5);
	}

	// returns data from small chart

	public StockChartInfo getChartInfo(String stock) {
		// Stripping ".HK" makes "00700.HK" and "00700" hit the same entry; unlike the other
		// getters, this skips the completion check.
		return mSmallChartArray.get(stock.replace(".HK", ""));
	}

	public StockChartInfo getChartInfo(int stock) {
		// Codes below 100000 go through Util.format with width 5; larger codes are used as their
		// plain decimal string.
		return stock < 100000 ? getChartInfo(Util.format(stock, 5, false))
				: getChartInfo(stock + "");
	}

	public IDataSet<?> getTimestamp(String code) {
		if (!hasChartInfo(code))
			return null;

		StockChartInfo stockChartInfo = mSmallChartArray.get(code.replace(".HK",
				""));
		return stockChartInfo.getTime();
	}
	
	public IDataSet<?> getTimestamp(int code) {
		return getTimestamp(Util.format(code, 5, false));
	}

	// returns data from small chart
	public IDataSet<?> getClose(String code) {
		if (!hasChartInfo(code))
			return null;
		StockChartInfo stockChartInfo = mSmallChartArray.get(code.replace(".HK",
				""));
		return stockChartInfo.getClose();
	}

	public IDataSet<?> getClose(int code) {
		return getClose(Util.format(code, 5, false));
	}

	// returns data from small chart
	
	@SuppressWarnings("unchecked")
	public double getTotalVolume(String code){
		double dTotalVolume = 0;
		// getVolume yields null when hasChartInfo is false, and that value goes straight to
		// Functions.SUM.
		IDataSet volumeDataSet = getVolume(code);
		dTotalVolume = Functions.SUM(volumeDataSet);
		
		return dTotalVolume;
	}
	public IDataSet<?> getVolume(String code) {
		if (!hasChartInfo(code))
			return null;
		StockChartInfo stockChartInfo = mSmallChartArray.get(code.replace(".HK",
				""));
		return stockChartInfo.getVol();
	}

	public IDataSet<?> getVolume(int code) {
		return getVolume(Util.format(code, 5, false));
	}

	@SuppressWarnings("unchecked")
	public double getDayHigh(String code) {
		if (!hasChartInfo(code))
			return 0;
		
		StockChartInfo stockChartInfo = mSmallChartArray.get(code.replace(".HK",
				""));
		IDataSet<?> dataSet = stockChartInfo.getHigh();
		// getMax reads a value that calculateMaxAndMin fills in, so this call must come first;
		// getDayLow follows the same order for getMin.
		dataSet.calculateMaxAndMin();
		return dataSet.getMax();
	}

	public double getDayHigh(int code) {
		return getDayHigh(Util.format(code, 5, false));
	}


	@SuppressWarnings("unchecked")
	public double getDayLow(String code) {
		if (!hasChartInfo(code))
			return 0;
		
		StockChartInfo stockChartInfo = mSmallChartArray.get(code.replace(".HK",
				""));
		IDataSet<?> dataSet = stockChartInfo.getLow();
		dataSet.calculateMaxAndMin();
		return dataSet.getMin();
	}

	public double getDayLow(int code) {
		return getDayLow(Util.format(code, 5, false));
	}

	public double getNominalPrice(String code) {
		if (!hasChartInfo(code) || mSmallChartArray.get(code.replace(".HK", ""))==null)
			return 0;
		return mSmallChartArray.get(code.replace(".HK", "")).getLastValue2();
	}
	public double getNominalPrice(int code) {
		return getNominalPrice(Util.format(code, 5, false));
	}
	
	public double getPreviousClose(String code) {
		if (!hasChartInfo(code))
			return 0;
		// The previous close is the first datum of its data set.
		return mSmallChartArray.get(code.replace(".HK", "")).getPrevClose().getDatum(0);
	}
	
	public double getPreviousClose(int code) {
		return getPreviousClose(Util.format(code, 5, false));
	}
	
	public String getLastUpdate(String code) {
		// Only "digits" or "digits.HK" parse; any other text throws NumberFormatException.
		return getLastUpdate(Integer.parseInt(code.replace(".HK","")));
	}
	
	public String getLastUpdate(int code) {
		if(!hasChartInfo(code))
			return "";
		IDataSet<?> timestamp = getTimestamp(code);
		// Only the last, most recent timestamp is used.
		int last = timestamp.getDatum2I(timestamp.getLength()-1);
		Date date = new Date(Util.currentTimeMillis());

		// last timestamp holds the time as ...HHmm
		date.setHours(last%10000/100);
		date.setMinutes(last%100);
		// "kk" formats the hour as 1–24 rather than 0–23.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd kk:mm");

		return dateFormat.format(date);

	}
	
	public void setDataUpdateMode(IServiceRequest.DataUpdateMode dataUpdateMode){
		mDataUpdateMode = dataUpdateMode;
	}
	
	public void query(List<String> code) {
		// Cancelling the running task means its onPostExecute is not called, so only the newest
		// query can trigger the direct ack.
		if(mQueryTask!=null){
			mQueryTask.cancel(true);
		}
		
		mQueryTask = new QueryTask();
	
		mQueryTask.execute(code);
	}

	public void query(Integer... code) {
		String[] list = new String[code.length];
		// Each code becomes a ".HK" string, so the task treats the whole batch as the Hong Kong
		// market.
		for (int i = code.length - 1; i >= 0; i--) {
			if (code[i] < 100000)
				list[i] = Util.format(code[i], 5, false) + ".HK";
			else
				list[i] = code[i] + ".HK";
		}
		query(new ArrayList<String>(Arrays.asList(list)));
	}

	// acknowledge that the data is ready for display
	public void ack() {
	}

	// to be override by concrete class
	protected void onDestroy() {
	}
	
	// to be called when release this object
	public final void destroyAll() {
		// Subclass cleanup runs before the base controller is torn down.
		onDestroy();
		super.destroy();
	}

	@Override
	public void modelPropertyChange(CustPropertyChangeEvent evt) {
		try {

			boolean isUpdate = false;
			String sPropertyName = evt.getPropertyName();
			// Only "_CI_READY" sets isUpdate; the listed names, "_CI_ERROR" and any other name
			// leave state unchanged.
			if (sPropertyName.equals("_CI_IT")
					|| sPropertyName.equals("_CI_AT")
					|| sPropertyName.equals("_CI_ATS")
					|| sPropertyName.equals("_CI_ITS")
					|| sPropertyName.equals("_CI_UT")
					|| sPropertyName.equals("_CI_UTS")
			) {
				// Do nothing
			} else if (sPropertyName.equals("_CI_READY")) {
				isUpdate = true;
			} else if (sPropertyName.equals("_CI_ERROR")) {
				// Do nothing
			} else {

				// Do nothing
			}
			if (isUpdate) {
				// The text after the last dot is cut off so the key matches the ones used by
				// modelPropertyInit and hasChartInfo.
				String completeCode = ((StockChartInfoModel)
						evt.getSource()).getCode().toString();
				if(completeCode.contains(".HK")){
					completeCode = completeCode.substring(0, completeCode.lastIndexOf('.'));
				}
				mCompletedList.add(completeCode);
				// ack always runs on the UI thread, whatever thread delivered the event.
				getActivity().runOnUiThread(new Runnable(){

					@Override
					public void run() {
						ack();	
					}
					
				});
				
			}

		} catch (Exception ex) {

		}
	}

	// initialise the data structure
	@Override
	public void modelPropertyInit(AbstractModel[] aoMdls) {
		// Chart info is stored here before "_CI_READY", but the getters ignore it until the code
		// also reaches mCompletedList.
		for (int i = aoMdls.length - 1; i >= 0; i--) {
			StockChartInfo stockChartInfo = ((StockChartInfoModel) 
					aoMdls[i]).getChartInfo();
			String codeName = ((StockChartInfoModel) aoMdls[i])
					.getCode().toString();
			if(codeName.contains(".HK")){
				codeName = codeName.substring(0, codeName.lastIndexOf('.'));
			}
			mSmallChartArray.put(codeName, stockChartInfo);
		}
	}
	
	public boolean hasChartInfo(String stock) {
		// A code counts as available only when its data is stored and marked complete.
		return mCompletedList.contains(stock.replace(".HK", "")) && mSmallChartArray.get(stock.replace(".HK", ""))!=null;
	}

	public boolean hasChartInfo(int stock) {
		return stock < 100000 ? hasChartInfo(Util.format(stock, 5, false))
				: hasChartInfo(stock + "");
	}
	
	/**
	 * Emptying the completed list makes the next query for any code send a new request; the
	 * history is cleared under its lock because the task writes it.
	 */
	public void clearChartInfo(){
		mSmallChartArray.clear();
		synchronized (mQueryHistory) {
			mQueryHistory.clear();
		}
		mCompletedList.clear();
	}
	
	// requests chart data for the codes that are not completed yet
	private class QueryTask extends AsyncTask<List<String>, Integer, AAChartMessage>{

		@SuppressWarnings("unchecked")
		@Override
		protected AAChartMessage doInBackground(List<String>... code) {
			// Only the first list passed to execute is used.
			List<String> stocks = code[0];
			boolean isHKMarket = true;
			boolean isAllCompleted = true;
			AAChartMessage response = null;
			
			// A ".HK" code is normalised through parseInt and Util.format before lookup. Any code
			// without ".HK" clears isHKMarket. The loop stops at the first incomplete code, so
			// isHKMarket reflects only the codes checked up to that point.
			for (String stock : stocks) {
				if (stock.toString().endsWith(".HK")) {
					stock = Util.format(
							Integer.parseInt((stock.replace(".HK",
									""))), 5, false);
				} else {
					isHKMarket = false;
				}
				if (!mCompletedList.contains(stock)) {
					isAllCompleted = false;
					break;
				}
			}
			if (isAllCompleted) {
				// A null result tells onPostExecute that no request went out.
				return response;
			}
			synchronized (mQueryHistory) {
			
			// Earlier history entries equal to each code plus ".HK" are removed, so a
			// re-queried code moves to the end of the history instead of appearing twice.
			for (String stock : stocks) {
				// The ".HK" suffix is added to the loop variable only for comparison; addAll below
				// still appends the original strings.
				if (!stock.toString().contains(".")) {
					stock += ".HK";
				}
				for (int i = 0; i < mQueryHistory.size(); i++)
					if (mQueryHistory.get(i).equals(stock)) {
						mQueryHistory.remove(i);
					}
			}
			
			mQueryHistory.addAll(stocks);
			// Oldest entries are dropped until at most 100 remain.
			while (mQueryHistory.size() > 100) {
				mQueryHistory.remove(0);
			}
			
			Util.e(TAG, "isHKMarket:"+isHKMarket);
			
			for (int i = 0; i < mQueryHistory.size(); i++) {
				Util.e(TAG, "mQueryHistory:"+mQueryHistory.get(i));
			}
			
			if(mQueryHistory.size()==0){
				return response;
			}
			
            AAChartMessage aAAChartMessage = new AAChartMessage();
            // The request lists every code in the history, not just the new ones, so earlier codes
            // are fetched again.
            aAAChartMessage.setCode(mQueryHistory.toArray(new String[0]));
            aAAChartMessage.setDataPeriod(1);
            aAAChartMessage.setDataUpdateMode(mDataUpdateMode);
            if (isHKMarket) {
            	// The request carries a single date: the Hong Kong one if every checked code ended
            	// in ".HK", otherwise the China one.
            	aAAChartMessage.setParam(new Date[]{mHongKongLastTradeDate});
			} else {
				aAAChartMessage.setParam(new Date[]{mChinaLastTradeDate});
            }
            
            // Results return through modelPropertyInit and modelPropertyChange, which eventually
            // call ack.
            requestData(5, aAAChartMessage);
			
			// A non-null result means a request was sent, so onPostExecute does nothing and ack
			// waits for "_CI_READY".
			return aAAChartMessage;
			}
		}

		@Override
		protected void onPostExecute(final AAChartMessage response){		
			if(response==null){//null means no request was sent, so acknowledge directly
				getActivity().runOnUiThread(new Runnable(){

					@Override
					public void run() {
						ack();	
					}
					
				});
			}
		}	
	}

}
