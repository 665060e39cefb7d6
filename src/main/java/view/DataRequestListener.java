package view;

import app.params.Criteria;

/**
 * MultiListenerView calls onProgress then onFinished on failure, and onComplete only once all
 * totals are satisfied. A timeout goes to onException and a rejection goes to onFailed.
 */
public interface DataRequestListener extends ManagedView {

    /**
     * Notifies that tracking of the request has finished.
     * @param requestId
     * @param criteria
     */
    void onFinished(int requestId, Criteria criteria);

    /**
     * Notifies that the request was rejected.
     * @param requestId
     * @param criteria
     * @param e
     */
    void onFailed(int requestId, Criteria criteria, Exception e);

    /**
     * Notifies the progress of the request with its current and target counts and the percentage.
     * @param requestId
     * @param criteria
     * @param totalCount
     * @param totalCountTarget
     * @param percent
     */
    void onProgress(int requestId, Criteria criteria, long totalCount, long totalCountTarget, double percent);

    /**
     * Notifies that the request completed successfully.
     * @param requestId
     * @param criteria
     */
    void onComplete(int requestId, Criteria criteria);

    /**
     * Notifies an exception while tracking the request.
     * @param requestId
     * @param criteria
     * @param e
     */
    void onException(int requestId, Criteria criteria, Exception e);
}
