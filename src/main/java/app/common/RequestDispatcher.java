/*
 * Routes each Request to a newly built task chosen by its main flags, registers that task by the
 * request's action and flags, and starts it. Each task receives this dispatcher as its handler.
 * onResponse2 uses the request carried in each response to find the registered task and pass the
 * response to that task's callback. At most one task is kept per action and flags: startTask
 * always cancels the previous one first, and cancelTask removes it. Quality-3 requests go to one
 * shared streaming task instead. For main flags 16 at quality 0, a code-to-description cache links
 * startTask, which marks requests as updates, to onResponse2, which fills the cache or reads from
 * it.
 */
package app.common;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.webkit.CookieManager;

import androidx.lifecycle.Lifecycle;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.android.dm.task.AbstractRequestTask;
import com.valletro.android.dm.task.LogoutTask;
import com.valletro.android.dm.task.HKTop20DownloadTask;
import com.valletro.android.dm.task.StockSearchDownloadTask;
import com.valletro.android.dm.task.IndexDownloadTask;
import com.valletro.android.dm.task.AboutUsDownloadTask;
import com.valletro.android.dm.task.CurrentIpoDownloadTask;
import com.valletro.android.dm.task.UpcomingIpoDownloadTask;
import com.valletro.android.dm.task.ListedIpoTask;
import com.valletro.android.dm.task.ForexListDownloadTask2;
import com.valletro.android.dm.task.IpoDownloadTask;
import com.valletro.android.dm.task.AccountActivationDownloadTask;
import com.valletro.android.dm.task.GetAlertSettingDownloadTask;
import com.valletro.android.dm.task.SetAlertSettingDownloadTask2;
import com.valletro.android.dm.task.AssociateStockDownloadTask;
import com.valletro.android.dm.task.RelatedQuoteDownloadTask;
import com.valletro.android.dm.task.StockDetailsTask;
import com.valletro.android.dm.task.DynamicQuoteDownloadTask;
import com.valletro.android.dm.task.DynamicQuoteTask;
import com.valletro.android.dm.task.RawValueFormatter;
import com.valletro.android.dm.task.UsDollarIndexDownloadTask;
import com.valletro.android.dm.task.PortfolioTask;
import com.valletro.android.dm.task.ForexListDownloadTask;
import com.valletro.android.dm.task.ManagePortfolioTask;
import com.valletro.android.dm.task.AdrDownloadTask;
import com.valletro.android.dm.task.SpreadInfoDownloadTask;
import com.valletro.android.dm.task.AssociateStockDownloadTask2;
import com.valletro.android.dm.task.AhDownloadTask;
import com.valletro.android.dm.task.ServerDateTimeDownloadTask;
import com.valletro.android.dm.task.ChangePasswordTask;
import com.valletro.android.dm.task.CancelTradingEventTask;
import com.valletro.android.dm.task.SetAlertSettingDownloadTask;
import com.valletro.android.dm.task.BrokerInfoDownloadTask;
import com.valletro.android.dm.task.FutureIndexDownloadTask2;
import com.valletro.android.dm.task.FutureIndexDownloadTask;
import com.valletro.android.dm.task.FutureIndexTask;
import com.valletro.android.dm.task.CommoditiesDownloadTask;
import com.valletro.android.dm.task.CommentaryDownloadTask2;
import com.valletro.android.dm.task.CommentaryDownloadTask;
import com.valletro.android.dm.task.NewsDownloadTask;
import com.valletro.android.dm.task.TradableStockListTask;
import com.valletro.android.dm.task.CacheTypeMapper;
import com.valletro.android.dm.task.AShareIndexConstituentListDownloadTask;
import com.valletro.android.dm.task.CrossListingQuoteDownloadTask;
import com.valletro.android.dm.task.CorporateEventDownloadTask;
import com.valletro.android.dm.task.AhTop20Task;
import com.valletro.android.dm.task.TradingQuotaDownloadTask;
import com.valletro.android.dm.task.AShareDividendHistoryDownloadTask;
import com.valletro.android.dm.task.StockQuoteTask3;
import com.valletro.android.dm.task.ForexCurrencyConvertDownloadTask;
import com.valletro.android.dm.task.AppConfigTask;
import com.valletro.android.dm.task.PriceAlertConfigDownloadTask;
import com.valletro.android.dm.task.SetPriceAlertDownloadTask;
import com.valletro.android.dm.task.DividendHistoryDownloadTask;
import com.valletro.android.dm.task.PriceAlertCounterDownloadTask;
import com.valletro.android.dm.task.PriceAlertHistoryTask;
import com.valletro.android.dm.task.PriceAlertSummaryTask;
import com.valletro.android.dm.task.PriceAlertSyncTask;
import com.valletro.android.dm.task.BoundDeviceDownloadTask;
import com.valletro.android.dm.task.SetBoundDeviceTask;
import com.valletro.android.dm.task.DeviceInfoUploadTask;
import com.valletro.android.dm.task.QuoteDownloadTask2;
import com.valletro.android.dm.task.AACloudBackupUploadTask;
import com.valletro.android.dm.task.AACloudRestoreDownloadTask;
import com.valletro.android.dm.task.LivePickDownloadTask;
import com.valletro.android.dm.task.AACloudBackupDownloadTask;
import com.valletro.android.dm.task.AADeviceIdDownloadTask;
import com.valletro.android.dm.task.NewsHeadlineDownloadTask;
import com.valletro.android.dm.task.VideoNewsDownloadTask;
import com.valletro.android.dm.task.LiveVideoDownloadTask;
import com.valletro.android.dm.task.VideoCategoryDownloadTask;
import com.valletro.android.dm.task.NewsSourceCategoryDownloadTask;
import com.valletro.android.dm.task.NewsDownloadTask2;
import com.valletro.android.dm.task.SponsorPerformanceDownloadTask;
import com.valletro.android.dm.task.NewsVoteLogTask;
import com.valletro.android.dm.task.PersonalizedNewsDownloadTask;
import com.valletro.android.dm.task.NewsHeadlineTask;
import com.valletro.android.dm.task.MessageDownloadTask;
import com.valletro.android.dm.task.AdrIndexTask;
import com.valletro.android.dm.task.QuoteDividendHistoryDownloadTask;
import com.valletro.android.dm.task.HotStocksDownloadTask;
import com.valletro.android.dm.task.MarketDataProvider;
import com.valletro.android.dm.task.TradingPlatformTask;
import com.valletro.android.dm.task.StockSearchTask;
import com.valletro.android.dm.task.LoginDownloadTask;
import com.valletro.android.dm.task.IndexRelatedDownloadTask;
import com.valletro.android.dm.task.QuoteRequestTask;
import com.valletro.android.dm.task.SetNotesDownloadTask;
import com.valletro.android.dm.task.StockQuoteDownloadTask;
import com.valletro.android.dm.task.StockNameDownloadTask;
import com.valletro.android.dm.task.USQuoteDownloadTask;
import com.valletro.android.dm.task.StockStatDownloadTask;
import com.valletro.android.dm.task.NewsHeadlineDownloadTask4;
import com.valletro.android.dm.task.LoggingDownloadTask;
import com.valletro.android.dm.task.QuoteDownloadTask;
import com.valletro.android.dm.task.IndexConstituentTask;
import com.valletro.android.dm.task.DualCounterTask;
import com.valletro.android.dm.task.CryptoQuoteTask;
import com.valletro.android.dm.task.StockQuoteTask4;
import com.valletro.android.dm.task.IndustryConstituentTypeListDownloadTask;
import com.valletro.android.dm.task.WatchListDownloadTask;
import com.valletro.android.dm.task.EtfTypeListTask;
import com.valletro.android.dm.task.NewsHeadlineDownloadTask2;
import com.valletro.android.dm.task.NewsContentDownloadTask;
import com.valletro.android.dm.task.IndustryTopTenTypeListTask;
import com.valletro.android.dm.task.StockQuoteTask;
import com.valletro.android.dm.task.FinancialArticleDownloadTask;
import com.valletro.android.dm.task.FinancialArticleContentDownloadTask;
import com.valletro.android.dm.task.AppVersionTask;
import com.valletro.android.dm.task.NewsHeadlineDownloadTask3;
import com.valletro.android.dm.task.QuoteDownloadTask3;
import com.valletro.android.dm.task.StreamingDownloadTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * As a RequestHandler it answers handles and onResponse2 by delegating to the callback of the task
 * registered for the request, so the same instance can be passed to every task as its handler.
 */
public class RequestDispatcher implements RequestHandler {

    public static int LIMIT = 2;

    /**
     * Live tasks keyed first by request action, then by request flags (getFlags, not the
     * getMainFlags value the switch uses). There is one slot per pair, so registering a new task
     * for a pair replaces the old entry.
     */
    private Map<String, SparseArray<AbstractRequestTask>> tasksByAction = new HashMap<String, SparseArray<AbstractRequestTask>>();
    /**
     * Held weakly so the dispatcher does not keep the Context alive; every task constructor gets
     * contextRef.get() as is, which is null once the Context has been collected.
     */
    private WeakReference<Context> contextRef;
    /**
     * Maps stock code to description. It is filled from non-update responses and never cleared while
     * this dispatcher lives.
     */
    private SparseArray<String> descriptions;
    /**
     * One streaming task, built in the constructor and reused for every quality-3 request; it
     * never enters tasksByAction, so cancelTask does not reach it and only stopAll cancels it.
     */
    private StreamingDownloadTask streamer;
    /**
     * Read only by the 556 branch, which hands it to NewsHeadlineDownloadTask3.
     */
    private Lifecycle lifecycle;
        
    public RequestDispatcher(Context context, Lifecycle lifecycle) {
		// The cache starts empty, so the first quality-0 quote request with a non-empty code list
		// is never marked as an update.
		descriptions = new SparseArray<String>();
		this.lifecycle = lifecycle;

		contextRef = new WeakReference<Context>(context);
		// The streamer gets the strong context and this dispatcher as its handler, so it is ready
		// before the first startTask call.
		streamer = new StreamingDownloadTask(context, this);
	}

	/**
	 * Returns null when the action was never registered, and SparseArray.get also returns null
	 * when no task sits at the request's flags.
	 */
	private AbstractRequestTask getTask(Request request) {
        if (tasksByAction.containsKey(request.getAction())) {
            return tasksByAction.get(request.getAction()).get(request.getFlags());
        }
        return null;
    }

    /**
     * Clears session cookies without a completion callback, then flushes so the store is written
     * out; returns early if no CookieManager instance is available.
     */
    public static void clearSessionCookies() {
        CookieManager mgr = CookieManager.getInstance();
        if (null == mgr) {
            return;
        }

        mgr.removeSessionCookies(null);
        mgr.flush();
    }

    @Override
    public boolean handles(Request request) {
        AbstractRequestTask t = getTask(request);
        return (null == t) ? false : (null == t.createCallback(request)) ? false : t.createCallback(request).handles(request);
    }

    /**
     * True leaves cookies alone; false clears session cookies immediately through
     * clearSessionCookies.
     */
    public void setKeepCookies(boolean isKeep) {
        if (!isKeep) clearSessionCookies();
    }

    /**
     * Builds and starts one task for the request, or hands it to the streamer when quality is 3. A
     * null request is ignored. The callback goes to the task and is not stored here, and
     * callbackId is not read by this method.
     */
    public void startTask(Request request, RequestHandler callback, int callbackId) {
        if (null == request) {
            return;
        }

        // This runs before the quality check and the switch. So a quality-3 request, or one whose
        // main flags or quality match no case, still cancels and unregisters the previous task for
        // the same action and flags, without registering a new one.
        cancelTask(request);

        // Quality 3 bypasses the registry: the shared streamer gets the caller's callback, and
        // nothing is added to tasksByAction.
        if (3 == request.getIntExtra("quality", -1)) {
        	streamer.startStreaming(request, callback);
            return;
        }

        AbstractRequestTask task = null;

        // Main flags select the task class. Several cases also set type_id on the request before
        // building the task, so a class shared by several flags reads from the request which
        // variant to run.
        switch (request.getMainFlags()) {

            case 4:
                task = new LoginDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 12:
                task = new ForexListDownloadTask2(contextRef.get(), request, this, callback);
                break;
            case 16:
                // Qualities 0, 1 and 2 all build QuoteDownloadTask3, but only 0 computes
                // is_update; any other quality leaves task null.
                switch (request.getIntExtra("quality", -1)) {
                    case 0:
                        // Quality 0 expects stock_id_list to be present, since the loop below
                        // iterates it directly.
                        ArrayList<Integer> stockIdList = request.getIntegerArrayListExtra("stock_id_list");
                        // It starts true, so an empty list counts as an update. With codes 5 and
                        // 700 cached, a list of 5 and 700 stays true, while 5 and 1 becomes false
                        // at code 1 and stops the loop.
                        boolean isUpdate = true;

                        // only an update when every requested stock already has a cached description
                        for (int i : stockIdList) {
                            if (descriptions.indexOfKey(i) < 0) {
                                isUpdate = false;
                                break;
                            }
                        }

                        // The flag travels inside the request; onResponse2 reads it back from the
                        // response's request extra to choose between filling the cache and
                        // restoring descriptions from it.
                        request.putExtra("is_update", isUpdate);

                        task = new QuoteDownloadTask3(contextRef.get(), request, this, callback);
                        break;
                    // Qualities 1 and 2 carry no is_update, and onResponse2 only touches quality-0
                    // responses, so their descriptions pass through unchanged.
                    case 1:
                    	task = new QuoteDownloadTask3(contextRef.get(), request, this, callback);
                    	break;
                    case 2:
                    	task = new QuoteDownloadTask3(contextRef.get(), request, this, callback);
                    	break;
                }
                break;
            case 20:
                task = new AdrDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 24:
                task = new AhDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 28:
                task = new CommoditiesDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 32:
                task = new CorporateEventDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 36:
                task = new DividendHistoryDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 40:
                task = new LivePickDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 44:
                task = new SponsorPerformanceDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 48:
                task = new TradingPlatformTask(contextRef.get(), request, this, callback);
                break;
            case 52:
                task = new USQuoteDownloadTask(contextRef.get(), request, this, callback);
                break;
            // Only whether category_id is present chooses between the two classes; its value is
            // not read here.
            case 56:
                // the 52-week high/low list (WatchlistFragment2, toprank Q or K in category_id) is the
                // older table's Week52HighLowDownloadTask; HighLowListFragment's period lists (type_id)
                task = request.hasExtra("category_id")
                        ? new com.valletro.android.dm.task.Week52HighLowDownloadTask(contextRef.get(), request, this, callback)
                        : new StockQuoteTask4(contextRef.get(), request, this, callback);
                break;
            case 60:
                task = new IndustryConstituentTypeListDownloadTask(contextRef.get(), request, this, callback);
                break;
            // type_id is set on the request itself before the task is built, so the shared
            // WatchListDownloadTask learns which list to load from the request.
            case 64:
                // WatchListDownloadTask also serves 72 as type 3, and serves 136 and 348 as well.
                request.putExtra("type_id", 2);
                task = new WatchListDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 68:
                task = new EtfTypeListTask(contextRef.get(), request, this, callback);
                break;
            case 72:
                request.putExtra("type_id", 3);
                task = new WatchListDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 76:
                task = new NewsHeadlineDownloadTask2(contextRef.get(), request, this, callback);
                break;
            case 80:
                task = new NewsContentDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 84:
                task = new IndustryTopTenTypeListTask(contextRef.get(), request, this, callback);
                break;
            case 88:
            // 88 and 172 build the same StockQuoteTask with no extra set here to tell them apart.
            case 172:
                task = new StockQuoteTask(contextRef.get(), request, this, callback);
                break;
            case 92:
                task = new FinancialArticleDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 96:
                task = new FinancialArticleContentDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 100:
                task = new LogoutTask(contextRef.get(), request, this, callback);
                break;
            case 104:
                task = new HKTop20DownloadTask(contextRef.get(), request, this, callback);
                break;
            case 108:
                task = new StockSearchDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 112:
                task = new IndexDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 116:
                task = new AboutUsDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 120:
                task = new CurrentIpoDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 124:
                task = new UpcomingIpoDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 128:
                task = new ListedIpoTask(contextRef.get(), request, this, callback);
                break;
            case 132:
                task = new IpoDownloadTask(contextRef.get(), request, this, callback);
                break;
            // Unlike 64 and 72, this sets no type_id, so the task sees only what the caller put in
            // the request.
            case 136:
                task = new WatchListDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 140:
                task = new AccountActivationDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 144:
                task = new GetAlertSettingDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 148:
                task = new SetAlertSettingDownloadTask2(contextRef.get(), request, this, callback);
                break;
            case 152:
                // This is the only constructor here that takes an extra integer, 3, placed before
                // the handler argument.
                task = new AppVersionTask(contextRef.get(), request, 3, this, callback);
                break;
            case 156:
                task = new AssociateStockDownloadTask2(contextRef.get(), request, this, callback);
                break;
            case 160:
                task = new RelatedQuoteDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 164:
                task = new StockDetailsTask(contextRef.get(), request, this, callback);
                break;
            case 168:
                task = new QuoteRequestTask(contextRef.get(), request, this, callback);
                break;
            case 176:
                task = new DynamicQuoteDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 184:
                task = new DynamicQuoteTask(contextRef.get(), request, this, callback);
                break;
            case 188:
                // For RawValueFormatter, 188 is type 0 and 252 is type 1.
                request.putExtra("type_id", 0);
                task = new RawValueFormatter(contextRef.get(), request, this, callback);
                break;
            case 192:
                task = new UsDollarIndexDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 200:
                // For PortfolioTask, 200 is type 1, 244 is type 2, 236 is type 3 and 240 is type
                // 4.
                request.putExtra("type_id", 1);
                task = new PortfolioTask(contextRef.get(), request, this, callback);
                break;
            case 204:
                task = new ForexListDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 208:
                // For ManagePortfolioTask, 208 through 228 in steps of 4 map to types 1 through 6. For
                // example, 220 gives (220 - 204) / 4 = 4.
                request.putExtra("type_id", 1);
                task = new ManagePortfolioTask(contextRef.get(), request, this, callback);
                break;
            case 212:
                request.putExtra("type_id", 2);
                task = new ManagePortfolioTask(contextRef.get(), request, this, callback);
                break;
            case 216:
                request.putExtra("type_id", 3);
                task = new ManagePortfolioTask(contextRef.get(), request, this, callback);
                break;
            case 220:
                request.putExtra("type_id", 4);
                task = new ManagePortfolioTask(contextRef.get(), request, this, callback);
                break;
            case 224:
                request.putExtra("type_id", 5);
                task = new ManagePortfolioTask(contextRef.get(), request, this, callback);
                break;
            case 228:
                request.putExtra("type_id", 6);
                task = new ManagePortfolioTask(contextRef.get(), request, this, callback);
                break;
            case 232:
                task = new SpreadInfoDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 236:
                request.putExtra("type_id", 3);
                task = new PortfolioTask(contextRef.get(), request, this, callback);
                break;
            case 240:
                request.putExtra("type_id", 4);
                task = new PortfolioTask(contextRef.get(), request, this, callback);
                break;
            case 244:
                request.putExtra("type_id", 2);
                task = new PortfolioTask(contextRef.get(), request, this, callback);
                break;
            case 248:
                task = new AssociateStockDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 252:
                request.putExtra("type_id", 1);
                task = new RawValueFormatter(contextRef.get(), request, this, callback);
                break;
            case 256:
                task = new ServerDateTimeDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 260:
                task = new ChangePasswordTask(contextRef.get(), request, this, callback);
                break;
            case 264:
                task = new CancelTradingEventTask(contextRef.get(), request, this, callback);
                break;
            case 268:
                task = new SetAlertSettingDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 272:
                task = new BrokerInfoDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 276:
                task = new FutureIndexDownloadTask2(contextRef.get(), request, this, callback);
                break;
            case 280:
                task = new FutureIndexDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 288:
                task = new FutureIndexTask(contextRef.get(), request, this, callback);
                break;
            case 292:
                task = new CommentaryDownloadTask2(contextRef.get(), request, this, callback);
                break;
            case 296:
                task = new CommentaryDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 300:
            // 420 shares NewsDownloadTask with 300. Likewise, 312 shares CacheTypeMapper and 332 shares
            // StockQuoteTask3 with 328.
            case 420:
                task = new NewsDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 304:
                task = new TradableStockListTask(contextRef.get(), request, this, callback);
                break;
            case 308:
            case 312:
                task = new CacheTypeMapper(contextRef.get(), request, this, callback);
                break;
            case 316:
                // the A-share watch list's quotes (integer codes, Shenzhen negative; quality 1 gives
                // the first 20 real-time): A-share index constituents (80), the edge's latest search
                task = new WatchListDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 320:
                task = new AShareIndexConstituentListDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 328:
            case 332:
                // the quote of one code (DetailedQuoteFragment, the teletext pages): code, language, quality
                task = new StockQuoteTask3(contextRef.get(), request, this, callback);
                break;
            case 336:
                task = new AhTop20Task(contextRef.get(), request, this, callback);
                break;
            case 340:
                task = new TradingQuotaDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 344:
                task = new AShareDividendHistoryDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 348:
                // Like 136 and 316, 348 passes the caller's request to WatchListDownloadTask
                // without setting type_id.
                task = new WatchListDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 352:
                // the teletext pages' dividend countdown: body[0] carries dividend_hisory(_header), status 6 for none
                task = new QuoteDividendHistoryDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 356:
                task = new ForexCurrencyConvertDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 360:
                task = new AppConfigTask(contextRef.get(), request, this, callback);
                break;
            case 364:
                task = new PriceAlertConfigDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 368:
                task = new SetPriceAlertDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 372:
                task = new PriceAlertCounterDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 376:
                task = new PriceAlertHistoryTask(contextRef.get(), request, this, callback);
                break;
            case 380:
                task = new PriceAlertSummaryTask(contextRef.get(), request, this, callback);
                break;
            case 384:
                task = new PriceAlertSyncTask(contextRef.get(), request, this, callback);
                break;
            case 388:
                task = new BoundDeviceDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 392:
                task = new SetBoundDeviceTask(contextRef.get(), request, this, callback);
                break;
            case 396:
                task = new DeviceInfoUploadTask(contextRef.get(), request, this, callback);
                break;
            case 400:
            // 508 reuses QuoteDownloadTask2.
            case 508:
                task = new QuoteDownloadTask2(contextRef.get(), request, this, callback);
                break;
            case 404:
                task = new AACloudBackupUploadTask(contextRef.get(), request, this, callback);
                break;
            case 408:
                task = new AACloudRestoreDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 412:
                task = new AACloudBackupDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 416:
                task = new AADeviceIdDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 424:
                task = new NewsHeadlineDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 428:
                task = new VideoNewsDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 432:
                task = new LiveVideoDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 436:
                task = new VideoCategoryDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 440:
                task = new NewsSourceCategoryDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 448:
                task = new NewsDownloadTask2(contextRef.get(), request, this, callback);
                break;
            case 452:
                task = new NewsVoteLogTask(contextRef.get(), request, this, callback);
                break;
            case 456:
                task = new PersonalizedNewsDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 460:
                task = new NewsHeadlineTask(contextRef.get(), request, this, callback);
                break;
            case 464:
                task = new MessageDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 468:
                task = new AdrIndexTask(contextRef.get(), request, this, callback);
                break;
            // 472 builds QuoteDividendHistoryDownloadTask, the same class as 352, with the request
            // unchanged.
            case 472:
                task = new QuoteDividendHistoryDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 476:
                task = new HotStocksDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 480:
            // 484 and 488 reuse MarketDataProvider.
            case 484:
            case 488:
                task = new MarketDataProvider(contextRef.get(), request, this, callback);
                break;
            case 492:
                task = new StockSearchTask(contextRef.get(), request, this, callback);
                break;
            case 504:
                task = new IndexRelatedDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 512:
                // 512 reuses QuoteRequestTask, the class used for 168: its callers send either one
                // quality or the per-market hk/cn/us qualities, which only this task reads.
                task = new QuoteRequestTask(contextRef.get(), request, this, callback);
                break;
            case 516:
                // a cross-listed quote against the page's stock: market_id, last, adr_conversion_ratio, ex rates
                task = new CrossListingQuoteDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 520:
                task = new SetNotesDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 524:
                task = new StockQuoteDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 528:
                task = new StockNameDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 532:
                task = new StockStatDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 536:
                task = new NewsHeadlineDownloadTask4(contextRef.get(), request, this, callback);
                break;
            case 540:
                task = new LoggingDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 544:
                task = new QuoteDownloadTask(contextRef.get(), request, this, callback);
                break;
            case 548:
                task = new IndexConstituentTask(contextRef.get(), request, this, callback);
                break;
            case 552:
                task = new DualCounterTask(contextRef.get(), request, this, callback);
                break;
            case 556:
                // This is the only task that receives the dispatcher's Lifecycle, as an extra last
                // argument.
                task = new NewsHeadlineDownloadTask3(contextRef.get(), request, this, callback, lifecycle);
                break;
            case 560:
                task = new CryptoQuoteTask(contextRef.get(), request, this, callback);
                break;
        }

        // A null task, from unmatched main flags or an unhandled quote quality, drops the request
        // silently: nothing is registered or started, and the callback is never called from here.
        if (null != task) {
            // The per-action SparseArray is created on first use. cancelTask removes only the
            // flags entry, so the array stays afterwards even when empty.
            if (!tasksByAction.containsKey(request.getAction())) {
                tasksByAction.put(request.getAction(), new SparseArray<AbstractRequestTask>());
            }

            // Registration happens before start2, so when the task reports through onResponse2,
            // getTask can already find it and deliver to its callback.
            tasksByAction.get(request.getAction()).put(request.getFlags(), task);
            task.start2();
        }
    }

    /**
     * Only the streamer is cancelled. Tasks in tasksByAction keep running and stay registered, so
     * each must be stopped through cancelTask.
     */
    public void stopAll() {
        streamer.cancel();
    }

    /**
     * Cancels and unregisters the task at the request's action and flags, and does nothing when
     * none is registered; startTask calls it before every start.
     */
    public void cancelTask(Request request) {
        AbstractRequestTask t = getTask(request);
        if (null != t) {
            t.cancel();
            // After removal, any response that still arrives for this pair finds no task in
            // onResponse2 and is dropped, unless startTask has registered a new task first.
            tasksByAction.get(request.getAction()).remove(request.getFlags());
        }
    }

    @Override
    public void onResponse2(Response response) {
        Request req = (Request) response.getParcelableExtra("request");
        // A missing status reads as 5, which fails the 0 test below, so only responses that report
        // status 0 reach the cache.
        int status = response.getIntExtra("status", 5);

        // Cache handling covers only successful main-flags-16, quality-0 responses, the same
        // requests that startTask gave an is_update flag.
        if ((0 == status) && (16 == req.getMainFlags()) && (0 == req.getIntExtra("quality", -1))) {
            if (!req.getBooleanExtra("is_update", false)) {
                // Full response: record each stock's desp under its code, so a later request for
                // the same codes is marked as an update.
                ArrayList<Parcelable> temp = response.getParcelableArrayListExtra("body");

                for (Parcelable p : temp) {
                    Stock s = (Stock) p;

                    // Stocks without a code are skipped, and the 0 test skips negative codes too;
                    // a repeated code keeps the last desp seen, because SparseArray.put replaces.
                    if (s.hasExtra("code")) {
                        if (0 <= s.getIntExtra("code", -1)) {
                            descriptions.put(s.getIntExtra("code", 0), s.getStringExtra("desp"));
                        }
                    }
                }
            } else {
                // Update response: each stock's desp is overwritten from the cache. A stock with
                // no code reads as -1, and the cache never holds negative keys, so that stock gets
                // an empty desp, as does any code not yet cached.
                for (Parcelable p : response.getParcelableArrayListExtra("body")) {
                    Stock s = (Stock) p;

                    if (descriptions.indexOfKey(s.getIntExtra("code", -1)) < 0) {
                        s.putExtra("desp", "");
                    } else {
                        s.putExtra("desp", descriptions.get(s.getIntExtra("code", -1)));
                    }
                }
            }
        }

        // Delivery goes to whichever task is registered now for the request's action and flags,
        // which may not be the one that produced the response. If startTask replaced it in
        // between, the new task's callback receives the response.
        AbstractRequestTask t = getTask(req);

        // Both a registered task and a non-null callback from it are needed; without either, the
        // response is dropped with no error.
        if ((null != t) && (null != t.createCallback(req))) {
            try {
                t.createCallback(req).onResponse2(response);
            } catch (Exception e) {
                Util.logError(getClass().getSimpleName(), e);
            }
        }

    }

}
