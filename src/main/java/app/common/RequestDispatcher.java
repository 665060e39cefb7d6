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
import com.valletro.android.dm.task.Action100Task;
import com.valletro.android.dm.task.Action104Task;
import com.valletro.android.dm.task.Action108Task;
import com.valletro.android.dm.task.Action112Task;
import com.valletro.android.dm.task.Action116Task;
import com.valletro.android.dm.task.Action120Task;
import com.valletro.android.dm.task.Action124Task;
import com.valletro.android.dm.task.Action128Task;
import com.valletro.android.dm.task.Action12Task;
import com.valletro.android.dm.task.Action132Task;
import com.valletro.android.dm.task.Action140Task;
import com.valletro.android.dm.task.Action144Task;
import com.valletro.android.dm.task.Action148Task;
import com.valletro.android.dm.task.Action156Task;
import com.valletro.android.dm.task.Action160Task;
import com.valletro.android.dm.task.Action164Task;
import com.valletro.android.dm.task.Action168Task;
import com.valletro.android.dm.task.Action176Task;
import com.valletro.android.dm.task.Action184Task;
import com.valletro.android.dm.task.Action188Task;
import com.valletro.android.dm.task.Action192Task;
import com.valletro.android.dm.task.Action200Task;
import com.valletro.android.dm.task.Action204Task;
import com.valletro.android.dm.task.Action208Task;
import com.valletro.android.dm.task.Action20Task;
import com.valletro.android.dm.task.Action232Task;
import com.valletro.android.dm.task.Action248Task;
import com.valletro.android.dm.task.Action24Task;
import com.valletro.android.dm.task.Action256Task;
import com.valletro.android.dm.task.Action260Task;
import com.valletro.android.dm.task.Action264Task;
import com.valletro.android.dm.task.Action268Task;
import com.valletro.android.dm.task.Action272Task;
import com.valletro.android.dm.task.Action276Task;
import com.valletro.android.dm.task.Action280Task;
import com.valletro.android.dm.task.Action288Task;
import com.valletro.android.dm.task.Action28Task;
import com.valletro.android.dm.task.Action292Task;
import com.valletro.android.dm.task.Action296Task;
import com.valletro.android.dm.task.Action300Task;
import com.valletro.android.dm.task.Action304Task;
import com.valletro.android.dm.task.Action308Task;
import com.valletro.android.dm.task.Action316Task;
import com.valletro.android.dm.task.Action320Task;
import com.valletro.android.dm.task.Action328Task;
import com.valletro.android.dm.task.Action32Task;
import com.valletro.android.dm.task.Action336Task;
import com.valletro.android.dm.task.Action340Task;
import com.valletro.android.dm.task.Action344Task;
import com.valletro.android.dm.task.Action352Task;
import com.valletro.android.dm.task.Action356Task;
import com.valletro.android.dm.task.Action360Task;
import com.valletro.android.dm.task.Action364Task;
import com.valletro.android.dm.task.Action368Task;
import com.valletro.android.dm.task.Action36Task;
import com.valletro.android.dm.task.Action372Task;
import com.valletro.android.dm.task.Action376Task;
import com.valletro.android.dm.task.Action380Task;
import com.valletro.android.dm.task.Action384Task;
import com.valletro.android.dm.task.Action388Task;
import com.valletro.android.dm.task.Action392Task;
import com.valletro.android.dm.task.Action396Task;
import com.valletro.android.dm.task.Action400Task;
import com.valletro.android.dm.task.Action404Task;
import com.valletro.android.dm.task.Action408Task;
import com.valletro.android.dm.task.Action40Task;
import com.valletro.android.dm.task.Action412Task;
import com.valletro.android.dm.task.Action416Task;
import com.valletro.android.dm.task.Action424Task;
import com.valletro.android.dm.task.Action428Task;
import com.valletro.android.dm.task.Action432Task;
import com.valletro.android.dm.task.Action436Task;
import com.valletro.android.dm.task.Action440Task;
import com.valletro.android.dm.task.Action448Task;
import com.valletro.android.dm.task.Action44Task;
import com.valletro.android.dm.task.Action452Task;
import com.valletro.android.dm.task.Action456Task;
import com.valletro.android.dm.task.Action460Task;
import com.valletro.android.dm.task.Action464Task;
import com.valletro.android.dm.task.Action468Task;
import com.valletro.android.dm.task.Action472Task;
import com.valletro.android.dm.task.Action476Task;
import com.valletro.android.dm.task.Action480Task;
import com.valletro.android.dm.task.Action48Task;
import com.valletro.android.dm.task.Action492Task;
import com.valletro.android.dm.task.Action4Task;
import com.valletro.android.dm.task.Action504Task;
import com.valletro.android.dm.task.Action516Task;
import com.valletro.android.dm.task.Action520Task;
import com.valletro.android.dm.task.Action524Task;
import com.valletro.android.dm.task.Action528Task;
import com.valletro.android.dm.task.Action52Task;
import com.valletro.android.dm.task.Action532Task;
import com.valletro.android.dm.task.Action536Task;
import com.valletro.android.dm.task.Action540Task;
import com.valletro.android.dm.task.Action544Task;
import com.valletro.android.dm.task.Action548Task;
import com.valletro.android.dm.task.Action552Task;
import com.valletro.android.dm.task.Action560Task;
import com.valletro.android.dm.task.Action56Task;
import com.valletro.android.dm.task.Action60Task;
import com.valletro.android.dm.task.Action64Task;
import com.valletro.android.dm.task.Action68Task;
import com.valletro.android.dm.task.Action76Task;
import com.valletro.android.dm.task.Action80Task;
import com.valletro.android.dm.task.Action84Task;
import com.valletro.android.dm.task.Action88Task;
import com.valletro.android.dm.task.Action92Task;
import com.valletro.android.dm.task.Action96Task;
import com.valletro.android.dm.task.AppVersionTask;
import com.valletro.android.dm.task.NewsHeadlineDownloadTask3;
import com.valletro.android.dm.task.QuoteDownloadTask3;
import com.valletro.android.dm.task.StreamingDownloadTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts one task per request, keyed first by action and then by flags, and relays each response
 * back through the task's callback. Requests with main flag 16 and quality 0 also share a cache of
 * descriptions keyed by stock code.
 */
public class RequestDispatcher implements RequestHandler {

    public static int LIMIT = 2;

    /**
     * Holds at most one task per action and flags pair. Starting a request with the same pair
     * cancels and replaces the earlier task. Arrays emptied by cancelTask stay in the map.
     */
    private Map<String, SparseArray<AbstractRequestTask>> tasksByAction = new HashMap<String, SparseArray<AbstractRequestTask>>();
    /**
     * Held weakly so the dispatcher does not keep the context alive. Tasks can therefore receive
     * null once the context is collected.
     */
    private WeakReference<Context> contextRef;
    /**
     * Maps stock code to description. It is filled from update responses and never cleared while
     * this dispatcher lives.
     */
    private SparseArray<String> descriptions;
    /**
     * Created once here and reused for every quality 3 request. It is never stored in
     * tasksByAction.
     */
    private StreamingDownloadTask streamer;
    private Lifecycle lifecycle;
        
    public RequestDispatcher(Context context, Lifecycle lifecycle) {
		descriptions = new SparseArray<String>();
		this.lifecycle = lifecycle;

		contextRef = new WeakReference<Context>(context);
		// Unlike the tasks, the streamer gets the context directly rather than through the weak
		// reference.
		streamer = new StreamingDownloadTask(context, this);
	}

	/**
	 * Returns null when the action has never been registered or no task is stored under these
	 * flags. The lookup uses getFlags, not getMainFlags.
	 */
	private AbstractRequestTask getTask(Request request) {
        if (tasksByAction.containsKey(request.getAction())) {
            return tasksByAction.get(request.getAction()).get(request.getFlags());
        }
        return null;
    }

    /**
     * Only session cookies are removed; persistent cookies remain. The null callback means
     * completion is not reported. flush writes the change to storage.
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
        // False when no task is registered or the task yields no callback; otherwise the callback
        // decides. createCallback runs twice on that path.
        return (null == t) ? false : (null == t.createCallback(request)) ? false : t.createCallback(request).handles(request);
    }

    /**
     * Passing true changes nothing; cookies that were already cleared stay cleared.
     */
    public void setKeepCookies(boolean isKeep) {
        if (!isKeep) clearSessionCookies();
    }

    /**
     * A null request is ignored.
     */
    public void startTask(Request request, RequestHandler callback, int callbackId) {
        if (null == request) {
            return;
        }

        // Runs before any dispatch, so a request that ends up starting no task still stops the
        // earlier task with the same action and flags.
        cancelTask(request);

        // Quality 3 bypasses both the switch and the registry. Such a request is never found by
        // getTask, so onResponse2 cannot route it through a task.
        if (3 == request.getIntExtra("quality", -1)) {
        	streamer.startStreaming(request, callback);
            return;
        }

        AbstractRequestTask task = null;

        // Dispatch uses getMainFlags while registration uses getFlags. Values that are not listed
        // leave task null and start nothing. Several values share one task class and are told
        // apart only by the "type_id" extra written just before construction. Cases that share a
        // class without writing it rely on whatever extra the request already carries.
        switch (request.getMainFlags()) {

            case 4:
                task = new Action4Task(contextRef.get(), request, this, callback);
                break;
            case 12:
                task = new Action12Task(contextRef.get(), request, this, callback);
                break;
            case 16:
                switch (request.getIntExtra("quality", -1)) {
                    case 0:
                        // A null list throws in the loop below. An empty list leaves isUpdate
                        // true.
                        ArrayList<Integer> stockIdList = request.getIntegerArrayListExtra("stock_id_list");
                        boolean isUpdate = true;

                        // only an update when every requested stock already has a cached description
                        for (int i : stockIdList) {
                            if (descriptions.indexOfKey(i) < 0) {
                                isUpdate = false;
                                break;
                            }
                        }

                        // Read back in onResponse2 to choose between refreshing the cache and
                        // filling descriptions from it.
                        request.putExtra("is_update", isUpdate);

                        task = new QuoteDownloadTask3(contextRef.get(), request, this, callback);
                        break;
                    // Qualities 1 and 2 skip the cache check. Any other quality starts no task.
                    case 1:
                    	task = new QuoteDownloadTask3(contextRef.get(), request, this, callback);
                    	break;
                    case 2:
                    	task = new QuoteDownloadTask3(contextRef.get(), request, this, callback);
                    	break;
                }
                break;
            case 20:
                task = new Action20Task(contextRef.get(), request, this, callback);
                break;
            case 24:
                task = new Action24Task(contextRef.get(), request, this, callback);
                break;
            case 28:
                task = new Action28Task(contextRef.get(), request, this, callback);
                break;
            case 32:
                task = new Action32Task(contextRef.get(), request, this, callback);
                break;
            case 36:
                task = new Action36Task(contextRef.get(), request, this, callback);
                break;
            case 40:
                task = new Action40Task(contextRef.get(), request, this, callback);
                break;
            case 44:
                task = new Action44Task(contextRef.get(), request, this, callback);
                break;
            case 48:
                task = new Action48Task(contextRef.get(), request, this, callback);
                break;
            case 52:
                task = new Action52Task(contextRef.get(), request, this, callback);
                break;
            case 56:
                task = new Action56Task(contextRef.get(), request, this, callback);
                break;
            case 60:
                task = new Action60Task(contextRef.get(), request, this, callback);
                break;
            case 64:
                // Action64Task also serves 72 as type 3, and serves 136 and 348 as well.
                request.putExtra("type_id", 2);
                task = new Action64Task(contextRef.get(), request, this, callback);
                break;
            case 68:
                task = new Action68Task(contextRef.get(), request, this, callback);
                break;
            case 72:
                request.putExtra("type_id", 3);
                task = new Action64Task(contextRef.get(), request, this, callback);
                break;
            case 76:
                task = new Action76Task(contextRef.get(), request, this, callback);
                break;
            case 80:
                task = new Action80Task(contextRef.get(), request, this, callback);
                break;
            case 84:
                task = new Action84Task(contextRef.get(), request, this, callback);
                break;
            case 88:
            // 172 is handled exactly like 88.
            case 172:
                task = new Action88Task(contextRef.get(), request, this, callback);
                break;
            case 92:
                task = new Action92Task(contextRef.get(), request, this, callback);
                break;
            case 96:
                task = new Action96Task(contextRef.get(), request, this, callback);
                break;
            case 100:
                task = new Action100Task(contextRef.get(), request, this, callback);
                break;
            case 104:
                task = new Action104Task(contextRef.get(), request, this, callback);
                break;
            case 108:
                task = new Action108Task(contextRef.get(), request, this, callback);
                break;
            case 112:
                task = new Action112Task(contextRef.get(), request, this, callback);
                break;
            case 116:
                task = new Action116Task(contextRef.get(), request, this, callback);
                break;
            case 120:
                task = new Action120Task(contextRef.get(), request, this, callback);
                break;
            case 124:
                task = new Action124Task(contextRef.get(), request, this, callback);
                break;
            case 128:
                task = new Action128Task(contextRef.get(), request, this, callback);
                break;
            case 132:
                task = new Action132Task(contextRef.get(), request, this, callback);
                break;
            // No "type_id" is written here, unlike for 64 and 72.
            case 136:
                task = new Action64Task(contextRef.get(), request, this, callback);
                break;
            case 140:
                task = new Action140Task(contextRef.get(), request, this, callback);
                break;
            case 144:
                task = new Action144Task(contextRef.get(), request, this, callback);
                break;
            case 148:
                task = new Action148Task(contextRef.get(), request, this, callback);
                break;
            case 152:
                // Only this case passes the extra argument 3.
                task = new AppVersionTask(contextRef.get(), request, 3, this, callback);
                break;
            case 156:
                task = new Action156Task(contextRef.get(), request, this, callback);
                break;
            case 160:
                task = new Action160Task(contextRef.get(), request, this, callback);
                break;
            case 164:
                task = new Action164Task(contextRef.get(), request, this, callback);
                break;
            case 168:
                task = new Action168Task(contextRef.get(), request, this, callback);
                break;
            case 176:
                task = new Action176Task(contextRef.get(), request, this, callback);
                break;
            case 184:
                task = new Action184Task(contextRef.get(), request, this, callback);
                break;
            case 188:
                // For Action188Task, 188 is type 0 and 252 is type 1.
                request.putExtra("type_id", 0);
                task = new Action188Task(contextRef.get(), request, this, callback);
                break;
            case 192:
                task = new Action192Task(contextRef.get(), request, this, callback);
                break;
            case 200:
                // For Action200Task, 200 is type 1, 244 is type 2, 236 is type 3 and 240 is type
                // 4.
                request.putExtra("type_id", 1);
                task = new Action200Task(contextRef.get(), request, this, callback);
                break;
            case 204:
                task = new Action204Task(contextRef.get(), request, this, callback);
                break;
            case 208:
                // For Action208Task, 208 through 228 in steps of 4 map to types 1 through 6. For
                // example, 220 gives (220 - 204) / 4 = 4.
                request.putExtra("type_id", 1);
                task = new Action208Task(contextRef.get(), request, this, callback);
                break;
            case 212:
                request.putExtra("type_id", 2);
                task = new Action208Task(contextRef.get(), request, this, callback);
                break;
            case 216:
                request.putExtra("type_id", 3);
                task = new Action208Task(contextRef.get(), request, this, callback);
                break;
            case 220:
                request.putExtra("type_id", 4);
                task = new Action208Task(contextRef.get(), request, this, callback);
                break;
            case 224:
                request.putExtra("type_id", 5);
                task = new Action208Task(contextRef.get(), request, this, callback);
                break;
            case 228:
                request.putExtra("type_id", 6);
                task = new Action208Task(contextRef.get(), request, this, callback);
                break;
            case 232:
                task = new Action232Task(contextRef.get(), request, this, callback);
                break;
            case 236:
                request.putExtra("type_id", 3);
                task = new Action200Task(contextRef.get(), request, this, callback);
                break;
            case 240:
                request.putExtra("type_id", 4);
                task = new Action200Task(contextRef.get(), request, this, callback);
                break;
            case 244:
                request.putExtra("type_id", 2);
                task = new Action200Task(contextRef.get(), request, this, callback);
                break;
            case 248:
                task = new Action248Task(contextRef.get(), request, this, callback);
                break;
            case 252:
                request.putExtra("type_id", 1);
                task = new Action188Task(contextRef.get(), request, this, callback);
                break;
            case 256:
                task = new Action256Task(contextRef.get(), request, this, callback);
                break;
            case 260:
                task = new Action260Task(contextRef.get(), request, this, callback);
                break;
            case 264:
                task = new Action264Task(contextRef.get(), request, this, callback);
                break;
            case 268:
                task = new Action268Task(contextRef.get(), request, this, callback);
                break;
            case 272:
                task = new Action272Task(contextRef.get(), request, this, callback);
                break;
            case 276:
                task = new Action276Task(contextRef.get(), request, this, callback);
                break;
            case 280:
                task = new Action280Task(contextRef.get(), request, this, callback);
                break;
            case 288:
                task = new Action288Task(contextRef.get(), request, this, callback);
                break;
            case 292:
                task = new Action292Task(contextRef.get(), request, this, callback);
                break;
            case 296:
                task = new Action296Task(contextRef.get(), request, this, callback);
                break;
            case 300:
            // 420 shares Action300Task with 300. Likewise, 312 shares Action308Task and 332 shares
            // Action328Task.
            case 420:
                task = new Action300Task(contextRef.get(), request, this, callback);
                break;
            case 304:
                task = new Action304Task(contextRef.get(), request, this, callback);
                break;
            case 308:
            case 312:
                task = new Action308Task(contextRef.get(), request, this, callback);
                break;
            case 316:
                task = new Action316Task(contextRef.get(), request, this, callback);
                break;
            case 320:
                task = new Action320Task(contextRef.get(), request, this, callback);
                break;
            case 328:
            case 332:
                task = new Action328Task(contextRef.get(), request, this, callback);
                break;
            case 336:
                task = new Action336Task(contextRef.get(), request, this, callback);
                break;
            case 340:
                task = new Action340Task(contextRef.get(), request, this, callback);
                break;
            case 344:
                task = new Action344Task(contextRef.get(), request, this, callback);
                break;
            case 348:
                task = new Action64Task(contextRef.get(), request, this, callback);
                break;
            case 352:
                task = new Action352Task(contextRef.get(), request, this, callback);
                break;
            case 356:
                task = new Action356Task(contextRef.get(), request, this, callback);
                break;
            case 360:
                task = new Action360Task(contextRef.get(), request, this, callback);
                break;
            case 364:
                task = new Action364Task(contextRef.get(), request, this, callback);
                break;
            case 368:
                task = new Action368Task(contextRef.get(), request, this, callback);
                break;
            case 372:
                task = new Action372Task(contextRef.get(), request, this, callback);
                break;
            case 376:
                task = new Action376Task(contextRef.get(), request, this, callback);
                break;
            case 380:
                task = new Action380Task(contextRef.get(), request, this, callback);
                break;
            case 384:
                task = new Action384Task(contextRef.get(), request, this, callback);
                break;
            case 388:
                task = new Action388Task(contextRef.get(), request, this, callback);
                break;
            case 392:
                task = new Action392Task(contextRef.get(), request, this, callback);
                break;
            case 396:
                task = new Action396Task(contextRef.get(), request, this, callback);
                break;
            case 400:
            // 508 reuses Action400Task.
            case 508:
                task = new Action400Task(contextRef.get(), request, this, callback);
                break;
            case 404:
                task = new Action404Task(contextRef.get(), request, this, callback);
                break;
            case 408:
                task = new Action408Task(contextRef.get(), request, this, callback);
                break;
            case 412:
                task = new Action412Task(contextRef.get(), request, this, callback);
                break;
            case 416:
                task = new Action416Task(contextRef.get(), request, this, callback);
                break;
            case 424:
                task = new Action424Task(contextRef.get(), request, this, callback);
                break;
            case 428:
                task = new Action428Task(contextRef.get(), request, this, callback);
                break;
            case 432:
                task = new Action432Task(contextRef.get(), request, this, callback);
                break;
            case 436:
                task = new Action436Task(contextRef.get(), request, this, callback);
                break;
            case 440:
                task = new Action440Task(contextRef.get(), request, this, callback);
                break;
            case 448:
                task = new Action448Task(contextRef.get(), request, this, callback);
                break;
            case 452:
                task = new Action452Task(contextRef.get(), request, this, callback);
                break;
            case 456:
                task = new Action456Task(contextRef.get(), request, this, callback);
                break;
            case 460:
                task = new Action460Task(contextRef.get(), request, this, callback);
                break;
            case 464:
                task = new Action464Task(contextRef.get(), request, this, callback);
                break;
            case 468:
                task = new Action468Task(contextRef.get(), request, this, callback);
                break;
            case 472:
                task = new Action472Task(contextRef.get(), request, this, callback);
                break;
            case 476:
                task = new Action476Task(contextRef.get(), request, this, callback);
                break;
            case 480:
            // 484 and 488 reuse Action480Task.
            case 484:
            case 488:
                task = new Action480Task(contextRef.get(), request, this, callback);
                break;
            case 492:
                task = new Action492Task(contextRef.get(), request, this, callback);
                break;
            case 504:
                task = new Action504Task(contextRef.get(), request, this, callback);
                break;
            case 512:
                // 512 reuses Action168Task, the class used for 168.
                task = new Action168Task(contextRef.get(), request, this, callback);
                break;
            case 516:
                task = new Action516Task(contextRef.get(), request, this, callback);
                break;
            case 520:
                task = new Action520Task(contextRef.get(), request, this, callback);
                break;
            case 524:
                task = new Action524Task(contextRef.get(), request, this, callback);
                break;
            case 528:
                task = new Action528Task(contextRef.get(), request, this, callback);
                break;
            case 532:
                task = new Action532Task(contextRef.get(), request, this, callback);
                break;
            case 536:
                task = new Action536Task(contextRef.get(), request, this, callback);
                break;
            case 540:
                task = new Action540Task(contextRef.get(), request, this, callback);
                break;
            case 544:
                task = new Action544Task(contextRef.get(), request, this, callback);
                break;
            case 548:
                task = new Action548Task(contextRef.get(), request, this, callback);
                break;
            case 552:
                task = new Action552Task(contextRef.get(), request, this, callback);
                break;
            case 556:
                // Only this task receives the lifecycle given to the constructor.
                task = new NewsHeadlineDownloadTask3(contextRef.get(), request, this, callback, lifecycle);
                break;
            case 560:
                task = new Action560Task(contextRef.get(), request, this, callback);
                break;
        }

        if (null != task) {
            // The task is registered before start2 so that a response delivered during start2 can
            // already be routed by onResponse2.
            if (!tasksByAction.containsKey(request.getAction())) {
                tasksByAction.put(request.getAction(), new SparseArray<AbstractRequestTask>());
            }

            tasksByAction.get(request.getAction()).put(request.getFlags(), task);
            task.start2();
        }
    }

    /**
     * Only the streamer is cancelled; tasks held in tasksByAction keep running.
     */
    public void stopAll() {
        streamer.cancel();
    }

    /**
     * Has no effect when nothing is registered for the request's action and flags.
     */
    public void cancelTask(Request request) {
        AbstractRequestTask t = getTask(request);
        if (null != t) {
            t.cancel();
            // The per-action SparseArray stays in the map even when this leaves it empty.
            tasksByAction.get(request.getAction()).remove(request.getFlags());
        }
    }

    @Override
    public void onResponse2(Response response) {
        // The response must carry its request under "request", which is dereferenced without a
        // check. A missing "status" counts as 5, which skips the cache step.
        Request req = (Request) response.getParcelableExtra("request");
        int status = response.getIntExtra("status", 5);

        // Only successful responses with main flag 16 and quality 0 touch the description cache.
        if ((0 == status) && (16 == req.getMainFlags()) && (0 == req.getIntExtra("quality", -1))) {
            if (req.getBooleanExtra("is_update", false)) {
                // A missing "body" throws when iterated, and every element is cast to Stock.
                ArrayList<Parcelable> temp = response.getParcelableArrayListExtra("body");

                for (Parcelable p : temp) {
                    Stock s = (Stock) p;

                    if (s.hasExtra("code")) {
                        // Negative or missing codes are never cached.
                        if (0 <= s.getIntExtra("code", -1)) {
                            descriptions.put(s.getIntExtra("code", 0), s.getStringExtra("desp"));
                        }
                    }
                }
            } else {
                // Each stock's "desp" is replaced by the cached text, or by an empty string when
                // its code has no entry. A stock without a code is looked up as -1.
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

        // The task is not removed after a response, so later responses for the same action and
        // flags still reach it.
        AbstractRequestTask t = getTask(req);

        if ((null != t) && (null != t.createCallback(req))) {
            try {
                t.createCallback(req).onResponse2(response);
            } catch (Exception e) {
                Util.logError(getClass().getSimpleName(), e);
            }
        }

    }

}
