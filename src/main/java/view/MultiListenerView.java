/*
 * Fans out request-tracking events to every registered listener that is a DataRequestListener.
 * Each request sent through requestData2 first gets a progress tracker stored under "cb.progress"
 * in its criteria, unless one is already there. The tracker's callbacks call this view's
 * onProgress, onComplete, onFinished, onFailed and onException, which then forward to those
 * listeners.
 */
package view;

import app.params.Criteria;
import app.params.LatencyTracker;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiListenerView extends AbstractManagedView implements DataRequestListener {

    private List<DataRequestListener> getDataListeners() {

        // A fresh filtered list is built for each event, so dispatch iterates a copy, and
        // listeners that are not DataRequestListener are skipped.
        List<DataRequestListener> dataListeners = new ArrayList<>();
        for (ManagedView lis : getListeners()) {
            if (lis instanceof DataRequestListener) {
                dataListeners.add((DataRequestListener) lis);
            }
        }
        return dataListeners;
    }

    @Override
    public void requestData2(int requestId, Criteria criteria) {
        // The tracker is attached before the superclass caches and sends the criteria, so the
        // cached request carries it too. On resend, the base class calls this override after
        // replacing the tracker with its copy.
        attachProgressCallback(requestId, criteria);
        super.requestData2(requestId, criteria);
    }

    protected void attachProgressCallback(final int requestId, final Criteria criteria) {


        Criteria.Tracker _tracker = (Criteria.Tracker) criteria.get("cb.progress");
        // if an existing tracker
        if (_tracker != null) {
            // An existing tracker is kept, so a resent copy or a caller's own tracker is never
            // overwritten.
            return;
        } else {

            criteria.put2("cb.progress", new LatencyTracker() {

                @Override
                public synchronized void onFailure(Object target, Exception cause) {

                    super.onFailure(target, cause);
                    // A failure reports progress with -1 counts and 100 percent, then reports the
                    // request finished.
                    MultiListenerView.this.onProgress(requestId, criteria, -1, -1, 100);
                    MultiListenerView.this.onFinished(requestId, criteria);
                }

                @Override
                public synchronized void onSuccess(Object target) {

                    super.onSuccess(target);
                    // inspect totals for reporting progress
                    long _totalCount = getTotalCount();
                    long _totalCount2 = getTotalTarget();
                    double _totalPercent = this.getPercent();

                    MultiListenerView.this.onProgress(requestId, criteria, _totalCount, _totalCount2, _totalPercent);

                    // onComplete fires only once allSatisfied is true. A success that leaves
                    // targets unmet reports progress alone.
                    if (this.allSatisfied()) {
                        MultiListenerView.this.onComplete(requestId, criteria);
                    }
                }

                @Override
                public synchronized void onTimeout(Object target, Exception cause) {

                    // Timeouts and rejections report only onException or onFailed, with no
                    // progress or finished event.
                    MultiListenerView.this.onException(requestId, criteria, cause);
                }

                @Override
                public synchronized void onReject(Object target, Exception he) {

                    MultiListenerView.this.onFailed(requestId, criteria, he);
                }
            });
        }
    }

    @Override
    public void onFinished(int requestId, Criteria criteria) {
        List<DataRequestListener> list = getDataListeners();
        for (DataRequestListener lis : list) {
            lis.onFinished(requestId, criteria);
        }
    }

    @Override
    public void onFailed(int requestId, Criteria criteria, Exception e) {
        List<DataRequestListener> list = getDataListeners();
        for (DataRequestListener lis : list) {
            lis.onFailed(requestId, criteria, e);
        }
    }

    @Override
    public void onProgress(int requestId, Criteria criteria, long totalCount, long totalCountTarget, double percent) {
        List<DataRequestListener> list = getDataListeners();
        for (DataRequestListener lis : list) {
            lis.onProgress(requestId, criteria, totalCount, totalCountTarget, percent);
        }
    }

    @Override
    public void onComplete(int requestId, Criteria criteria) {
        List<DataRequestListener> list = getDataListeners();
        for (DataRequestListener lis : list) {
            lis.onComplete(requestId, criteria);
        }
    }

    @Override
    public void onException(int requestId, Criteria criteria, Exception e) {
        List<DataRequestListener> list = getDataListeners();
        for (DataRequestListener lis : list) {
            lis.onException(requestId, criteria, e);
        }
    }

}
