/*
 * Sends each Request to a task object chosen by its request id, or to the single streaming task
 * when its quality extra is 3. Running tasks are tracked in a map keyed by action string and then
 * by request flags, and this manager is the response listener handed to each task it builds.
 * Responses come back through onResponse, which first fills or applies the stock description cache
 * for id 16 at quality 0. It then passes the response on to the feedback listener of the task
 * registered under the same action and flags. execute stops any task already under that action and
 * flags first, so each pair holds at most one tracked task. stopAllTask stops them all, cancels
 * streaming and clears the cache.
 */
package com.valletro.android.dm;

import android.content.Context;
import android.util.SparseArray;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.android.dm.task.AbstractRequestTask;
import com.valletro.android.dm.task.AboutUsDownloadTask;
import com.valletro.android.dm.task.AccountActivationDownloadTask;
import com.valletro.android.dm.task.AdrDownloadTask;
import com.valletro.android.dm.task.AhDownloadTask;
import com.valletro.android.dm.task.AppVersionDownloadTask;
import com.valletro.android.dm.task.AssociateStockDownloadTask;
import com.valletro.android.dm.task.BrokerInfoDownloadTask;
import com.valletro.android.dm.task.CalendarCancelEventDownloadTask;
import com.valletro.android.dm.task.ChangePasswordDownloadTask;
import com.valletro.android.dm.task.CommoditiesDownloadTask;
import com.valletro.android.dm.task.CorporateEventDownloadTask;
import com.valletro.android.dm.task.CurrentIpoDownloadTask;
import com.valletro.android.dm.task.DividendHistoryDownloadTask;
import com.valletro.android.dm.task.DownloadTask;
import com.valletro.android.dm.task.ETFTypeListDownloadTask;
import com.valletro.android.dm.task.FinancialArticleContentDownloadTask;
import com.valletro.android.dm.task.FinancialArticleListDownloadTask;
import com.valletro.android.dm.task.ForexChartIndexListDownloadTask;
import com.valletro.android.dm.task.ForexDownloadTask;
import com.valletro.android.dm.task.FutureIndexDownloadTask;
import com.valletro.android.dm.task.FutureIndexListDownloadTask;
import com.valletro.android.dm.task.GetAlertSettingDownloadTask;
import com.valletro.android.dm.task.HKTop20DownloadTask;
import com.valletro.android.dm.task.IPOCalendarDownloadTask;
import com.valletro.android.dm.task.IndexDownloadTask;
import com.valletro.android.dm.task.IndexQuoteDownloadTask;
import com.valletro.android.dm.task.IndustryConstituentTypeListDownloadTask;
import com.valletro.android.dm.task.IndustryTop20DownloadTask;
import com.valletro.android.dm.task.IndustryTopTenTypeListDownloadTask;
import com.valletro.android.dm.task.ListedIpoDownloadTask;
import com.valletro.android.dm.task.LivePickDownloadTask;
import com.valletro.android.dm.task.LoginDownloadTask;
import com.valletro.android.dm.task.LogoutDownloadTask;
import com.valletro.android.dm.task.MyPortfolioListDownloanTask;
import com.valletro.android.dm.task.NewsContentDownloadTask;
import com.valletro.android.dm.task.NewsHeadlineDownloadTask;
import com.valletro.android.dm.task.PortfolioAnywhereDownloadTask;
import com.valletro.android.dm.task.PortfolioAnywhereManageDownloadTask;
import com.valletro.android.dm.task.RelatedQuoteDownloadTask;
import com.valletro.android.dm.task.RelatedSecuritiesDownloadTask;
import com.valletro.android.dm.task.RelatedWarrantCBBCDownloadTask;
import com.valletro.android.dm.task.ServerTimeDownloadTask;
import com.valletro.android.dm.task.SetAlertSettingDownloadTask;
import com.valletro.android.dm.task.ShortSellDownloadTask;
import com.valletro.android.dm.task.SponsorPerformanceDownloadTask;
import com.valletro.android.dm.task.SpreadInfoDownloadTask;
import com.valletro.android.dm.task.StockDetailsDownloadTask;
import com.valletro.android.dm.task.StockDownloadTask;
import com.valletro.android.dm.task.StockSearchDownloadTask;
import com.valletro.android.dm.task.StreamingDownloadTask;
import com.valletro.android.dm.task.TradingPlatformDownloadTask;
import com.valletro.android.dm.task.USQuoteDownloadTask;
import com.valletro.android.dm.task.UpcomingIpoDownloadTask;
import com.valletro.android.dm.task.UpdateDeviceTokenDownloadTask;
import com.valletro.android.dm.task.UsDollarIndexDownloadTask;
import com.valletro.android.dm.task.WatchListDownloadTask;
import com.valletro.android.dm.task.Week52HighLowDownloadTask;

import app.common.RequestHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DownloadManager implements OnResponseListener {
	public static int gLanguage = 2;
	/**
	 * Action string to a SparseArray keyed by request flags, holding either a DownloadTask or an
	 * AbstractRequestTask; a second task under the same pair overwrites the slot, which is why
	 * execute stops the old one first.
	 */
	private Map<String, SparseArray<Object>> mTaskMonitor = new HashMap<String, SparseArray<Object>>();
	/**
	 * Built once and reused for every quality-3 request; it is never put in mTaskMonitor, so only
	 * stopSocketTask and stopAllTask reach it.
	 */
	private StreamingDownloadTask mStreamingTask;
	/**
	 * Stock code -> description. Filled only from successful quality-0 responses whose request had
	 * is_update unset; emptied by clearStockDespCache and stopAllTask.
	 */
	private SparseArray<String> mStockDespCache = new SparseArray<String>();
	/**
	 * A weak reference does not keep the context reachable on its own, so mContext.get() may give
	 * null, and that null is then handed to the task constructors.
	 */
	private WeakReference<Context> mContext;
	
	public DownloadManager(Context context) {
		mContext = new WeakReference<Context>(context);
		// The streaming task receives the context directly rather than through the weak reference.
		mStreamingTask = new StreamingDownloadTask(context, this);
	}
	
	/**
	 * Returns null both when the action has no entry and when its SparseArray has nothing under
	 * the flags.
	 */
	private Object getDownloadTask(Request request) {
		return mTaskMonitor.containsKey(request.getAction()) ? mTaskMonitor.get(request.getAction()).get(request.getFlags()) : null;
	}
	
	/**
	 * A null request is ignored. An id that matches no case leaves task null, so nothing is
	 * registered or started and the listener is never called.
	 */
	public void execute(Request request, OnResponseListener onResposneListener, int maxRetry) {
		if (request != null) {
			// Stopping first keeps a repeated request with the same action and flags from leaving
			// the earlier task running after its slot is overwritten, where the monitor could no
			// longer stop it.
			stopTask(request);
			Object task = null;

			// Quality 3 is checked before the request id, so any id with quality 3 goes to
			// streaming instead of a per-request task.
			if (request.getIntExtra("quality", -1) == 3) {
				//Stream data
				mStreamingTask.startStreaming(request, onResposneListener);
			} else {
				//The rest of data
				switch (request.getRequestId()) {
					case 4:
						task = new LoginDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 12:
						task = new ForexDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 108:
						task = new StockSearchDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 40:
						task = new LivePickDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 52:
						task = new USQuoteDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 192:
						task = new UsDollarIndexDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 20:
						task = new AdrDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 24:
						task = new AhDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 104:
						task = new HKTop20DownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					// Ids 88 and 172 fall through to the same task class.
					case 88:
					case 172:
						task = new IndustryTop20DownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 60:
						task = new IndustryConstituentTypeListDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 84:
						task = new IndustryTopTenTypeListDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 92:
						task = new FinancialArticleListDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 96:
						task = new FinancialArticleContentDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 76:
						task = new NewsHeadlineDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 80:
						task = new NewsContentDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 112:
						task = new IndexDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 184:
						task = new IndexQuoteDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 36:
						task = new DividendHistoryDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 32:
						task = new CorporateEventDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 232:
						task = new SpreadInfoDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 56:
						task = new Week52HighLowDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 176:
						task = new RelatedWarrantCBBCDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 160:
						task = new RelatedQuoteDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 248:
						task = new RelatedSecuritiesDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 156:
						task = new AssociateStockDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 164:
						task = new StockDetailsDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 120:
						task = new CurrentIpoDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 124:
						task = new UpcomingIpoDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 128:
						task = new ListedIpoDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 132:
						task = new IPOCalendarDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 140:
						task = new AccountActivationDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					// Only qualities 0, 1 and 2 build a task; any other value leaves task null, so
					// nothing starts. Quality 3 never gets here.
					case 16:
						switch (request.getIntExtra("quality", -1)) {
							case 1:
								task = new StockDownloadTask(mContext.get(), request, this, onResposneListener);
								break;
	
							case 2:
								task = new StockDownloadTask(mContext.get(), request, this, onResposneListener);
								break;
	
							case 0:
								// The for-each loop dereferences this list, so quality-0 requests
								// must carry stock_id_list.
								ArrayList<Integer> stockIdList = request.getIntegerArrayListExtra("stock_id_list");
								// Stays true only if every listed id already has a cached
								// description, and an empty list also leaves it true. With ids 5
								// and 700 cached, the list [5, 700] gives true, while [5, 11]
								// stops at 11 and gives false.
								boolean getDesp = true;
	
								for (Integer id : stockIdList) {
									if (mStockDespCache.indexOfKey(id) < 0) {
										//Stock id with no cached despcription found!
										getDesp = false;
										break;
									}
								}
	
								// Written into the caller's Request object each time, and read
								// back in onResponse to decide whether to fill the cache or apply
								// it.
								request.putExtra("is_update", getDesp);
								task = new StockDownloadTask(mContext.get(), request, this, onResposneListener);
								break;
	
							default:
								break;
						}
						break;
					case 28:
						task = new CommoditiesDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 276:
						task = new FutureIndexListDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 280:
						task = new FutureIndexDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 204:
						task = new ForexChartIndexListDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 136:
						task = new WatchListDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 144:
						task = new GetAlertSettingDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 148:
						task = new SetAlertSettingDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 116:
						task = new AboutUsDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 44:
						task = new SponsorPerformanceDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 100:
						task = new LogoutDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 48:
						task = new TradingPlatformDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 64:
						// The manager overwrites any type_id the caller supplied for this id.
						request.putExtra("type_id", 2);
						task = new WatchListDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 72:
						request.putExtra("type_id", 3);
						task = new WatchListDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 168:
						request.putExtra("type_id", 2);
						task = new WatchListDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 68:
						task = new ETFTypeListDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 260:
						task = new ChangePasswordDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 200:
						request.putExtra("type_id", 1);
						task = new PortfolioAnywhereDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 236:
						request.putExtra("type_id", 3);
						task = new PortfolioAnywhereDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 240:
						request.putExtra("type_id", 4);
						task = new PortfolioAnywhereDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 244:
						request.putExtra("type_id", 2);
						task = new PortfolioAnywhereDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 196:
						task = new MyPortfolioListDownloanTask(mContext.get(), request, this, onResposneListener);
						break;
					case 208:
						request.putExtra("type_id", 1);
						task = new PortfolioAnywhereManageDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 212:
						request.putExtra("type_id", 2);
						task = new PortfolioAnywhereManageDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 216:
						request.putExtra("type_id", 3);
						task = new PortfolioAnywhereManageDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 220:
						request.putExtra("type_id", 4);
						task = new PortfolioAnywhereManageDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 224:
						request.putExtra("type_id", 5);
						task = new PortfolioAnywhereManageDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 228:
						request.putExtra("type_id", 6);
						task = new PortfolioAnywhereManageDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					// Ids 188 and 252 share ShortSellDownloadTask and differ only in type_id, 0 or
					// 1.
					case 188:
						request.putExtra("type_id", 0);
						task = new ShortSellDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 252:
						request.putExtra("type_id", 1);
						task = new ShortSellDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 256:
						task = new ServerTimeDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 268:
						task = new UpdateDeviceTokenDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 264:
						task = new CalendarCancelEventDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 272:
						task = new BrokerInfoDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
					case 152:
						task = new AppVersionDownloadTask(mContext.get(), request, this, onResposneListener);
						break;
				}
	
				if (task != null) {
					// The inner SparseArray for an action is created when its first task is
					// registered.
					if (!mTaskMonitor.containsKey(request.getAction())) {
						mTaskMonitor.put(request.getAction(), new SparseArray<Object>());
					}
	
					mTaskMonitor.get(request.getAction()).put(request.getFlags(), task);
					
					// The readiness check only decides whether a log line is written; the task
					// starts either way.
					if (onResposneListener.isReady(request)) {
						Util.e(getClass().getSimpleName(), request.getAction() + "_" + request.getFlags() + " listener is ready");
					}
					
					// Registration comes before start so that getDownloadTask can find the task
					// when its response is routed back through onResponse.
					start(task);
				}
			}
		}
	}

	@Override
	public void onResponse(Response response) {
		Request request = response.getParcelableExtra("request");
		
		//Valid the stock despcription with local cache
		if (response.getIntExtra("status", 5) == 0) {
			switch (request.getRequestId()) {
				case 16:
					switch (request.getIntExtra("quality", -1)) {
						case 0:
							// False means at least one id was uncached when the request was sent,
							// so the descriptions in the body are stored. True means all ids were
							// cached, so descriptions are copied from the cache onto the body.
							boolean isUpdate = request.getBooleanExtra("is_update", false);
							
							if (!isUpdate) {
								//Update stock despcription into local cache
								ArrayList<Stock> stockList = response.getParcelableArrayListExtra("body");
								
								for (Stock s : stockList) {
									// Only stocks that carry a code of 0 or more are cached. A
									// stock with no code, or with code -1, is skipped.
									if (s.hasExtra("code") && s.getIntExtra("code", -1) >= 0) {
										mStockDespCache.put(s.getIntExtra("code", 0), s.getStringExtra("desp"));
									}
								}
							} else {
								// Each stock gets its cached description, or an empty string if
								// its code is absent or unknown. With the cache holding 5 mapped
								// to "X", body stocks coded 5 and 9 end up with "X" and ""
								// respectively.
								boolean isDespCached = false;
								ArrayList<Stock> stockList = response.getParcelableArrayListExtra("body");
								
								for (Stock s : stockList) {
									isDespCached = mStockDespCache.indexOfKey(s.getIntExtra("code", -1)) >= 0;
									
									if (!isDespCached) {
										//Stock id with no cached despcription found!
										s.putExtra("desp", "");
									} else {
										//Stock id with related cached despcription found!
										s.putExtra("desp", mStockDespCache.get(s.getIntExtra("code", -1)));
									}
								}
							}
							break;
					}
					break;
			}
		}
		
		// The response goes to whichever task currently sits under the request's action and flags.
		// If that task was stopped and removed, the response is dropped.
		Object task = getDownloadTask(request);
		
		if (task != null && getFeedbackListener(task, request) != null) {
			getFeedbackListener(task, request).onResponse2(response);
		}
	}

	@Override
	public boolean isReady(Request request) {
		// False when no task is registered for the request or its feedback listener is null;
		// otherwise the listener's handles decides.
		Object task = getDownloadTask(request);
		
		return (task != null && getFeedbackListener(task, request) != null) ? getFeedbackListener(task, request).handles(request) : false;
	}

	/** Streaming task operation
	 */
	public void startSocketTask() {
		// Only starts a streaming session; execute itself never calls this.
		mStreamingTask.startSession();
	}
	
	public void stopSocketTask() {
		// The same streaming task instance stays in the field after cancel and is reused by later
		// quality-3 requests.
		mStreamingTask.cancel();
	}
	
	/** Cache clear operation
	 */
	public void clearStockDespCache() {
		// After clearing, the next quality-0 request gets is_update false until its ids are cached
		// again.
		mStockDespCache.clear();
	}
	
	/** Support task operation
	 */
	public void stopTask(Request request) {
		// Removes only the flags entry; the action's SparseArray stays in the map even when it
		// becomes empty.
		Object task = getDownloadTask(request);
		
		if (task != null){
			stop(task);
			mTaskMonitor.get(request.getAction()).remove(request.getFlags());
		}
	}
	
	/**
	 * Stops every task under the action, then drops the action's whole entry.
	 */
	public void stopTask(String tag) {
		if (mTaskMonitor.containsKey(tag)) {
			SparseArray<Object> taskList = mTaskMonitor.get(tag);
			
			for (int i = 0; i < taskList.size(); i++) {
				Object task = taskList.valueAt(i);
				stop(task);
			}

			taskList.clear();
			mTaskMonitor.remove(tag);
		}
	}
	
	public void stopAllTask(){
		// Copying the keys first lets stopTask(tag) remove entries from mTaskMonitor during the
		// loop without a ConcurrentModificationException.
		Set<String> mTaskTag = new HashSet<String>(mTaskMonitor.keySet());
		for(String tag : mTaskTag) {
			stopTask(tag);
		}
		
		//Clear socket task
		stopSocketTask();
		
		//Clear cached stock despcription
		clearStockDespCache();
	}
	
	/** Support operation
	 */
	public void removeAllCookie() {
		// COOKIES is a static field on Util, so clearing it affects every DownloadManager at once.
		Util.COOKIES.clear();
	}
	
	public void enableCookie(boolean enable) {
		// A static flag, so the setting is shared by all manager instances.
		Util.ENABLE_COOKIE = enable;
	}

	// The tasks come in two generations: the older ones extend DownloadTask, the newer ones
	// AbstractRequestTask, which names start, stop and the feedback listener differently.
	private static void start(Object task) {
		// Anything that is not a DownloadTask is cast to AbstractRequestTask, so only objects
		// built in execute's switch may be passed here.
		if (task instanceof DownloadTask) {
			((DownloadTask) task).start();
		} else {
			((AbstractRequestTask) task).start2();
		}
	}

	/**
	 * Same split as start: DownloadTask.stop for the older kind, AbstractRequestTask.cancel for
	 * the newer.
	 */
	private static void stop(Object task) {
		if (task instanceof DownloadTask) {
			((DownloadTask) task).stop();
		} else {
			((AbstractRequestTask) task).cancel();
		}
	}

	/**
	 * Older tasks expose their listener through getFeedbackOnResponseListener, newer ones through
	 * createCallback. Both are given the request, and the result may be null.
	 */
	private static RequestHandler getFeedbackListener(Object task, Request request) {
		if (task instanceof DownloadTask) {
			return ((DownloadTask) task).getFeedbackOnResponseListener(request);
		}
		return ((AbstractRequestTask) task).createCallback(request);
	}
}
