/*
 * Base for dialog fragments that builds its view through a fixed chain of subclass hooks and
 * caches one request per job id. onCreateView runs the hooks in order, and obtainRequest asks
 * onCreateRequest for a job id the first time that id is used and returns the stored request after
 * that.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valletro.android.dm.model.Request;

public abstract class BaseDialogFragment extends DialogFragment {

    public final String TAG = getClass().getSimpleName();

    private SparseArray<Request> mRequestArray;

    public BaseDialogFragment() {
        super();

        mRequestArray = new SparseArray<Request>();
    }

    /**
     * Final, so subclasses cannot reorder or skip steps: the pre hook, then onFindView, then
     * onInitView and onSetView on that same view, then the post hook.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onPreCreateView(savedInstanceState);

        View view = onFindView(inflater, container, savedInstanceState);
        onInitView(view);
        onSetView(view);

        onPostCreateView();
        return view;
    }

    protected void onPreCreateView(Bundle savedInstanceState) {}

    protected abstract View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void onInitView(View view);

    protected abstract void onSetView(View view);

    protected void onPostCreateView() {}

    public Request obtainRequest() {
        return obtainRequest(0);
    }

    /**
     * The result is stored even if it is null, and get returns null for that entry, so a null from
     * onCreateRequest makes the next call for that id ask the factory again.
     */
    public Request obtainRequest(int nJobId) {
        Request request = mRequestArray.get(nJobId);

        if (request == null) {
            request = onCreateRequest(nJobId);

            mRequestArray.put(nJobId, request);
        }

        return request;
    }

    protected abstract Request onCreateRequest(int nJobId);
}
