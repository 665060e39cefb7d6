/*
 * Dialog fragment base that caches one Request per integer id and runs view creation through a
 * fixed order of subclass hooks. getRequest builds a request lazily through createRequest and
 * returns the stored one afterwards. The final onCreateView calls prepare, createView, initViews,
 * bindListeners and onViewReady in turn, so subclasses supply steps rather than override creation.
 * onDismiss passes the dismissal on to an optional external listener after the dialog's own
 * handling.
 */
package app.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.valletro.android.dm.model.Request;

public abstract class BaseRequestFragment extends DialogFragment {
    public final String className = this.getClass().getCanonicalName();
    private SparseArray<Request>                requestCache;
    private DialogInterface.OnDismissListener   dismissListener;

    public BaseRequestFragment() {
        this.requestCache = new SparseArray<Request>();
    }

    /**
     * On a miss it calls createRequest and stores the result; a null result is stored too, so the
     * next lookup misses again and calls createRequest once more.
     */
    public Request getRequest(int id) {
        Request request = this.requestCache.get(id);
        if (request == null) {
            request = this.createRequest(id);
            this.requestCache.put(id, request);
        }

        return request;
    }

    protected abstract Request createRequest(int id);

    protected void prepare(Bundle savedInstanceState) {
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initViews(View rootView);

    protected abstract void bindListeners(View rootView);

    protected void onViewReady() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        prepare(savedInstanceState);
        View rootView = createView(inflater, container, savedInstanceState);
        initViews(rootView);
        bindListeners(rootView);
        onViewReady();
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialog);
        }
    }

}
