/*
 * Data-binding mapper for the app module that resolves nothing itself. Both getDataBinder
 * overloads and convertBrIdToString return null and getLayoutId returns 0, so lookups fall through
 * to the single dependency it reports.
 */
package com.valletro.dzh;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray emptyArray = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Exactly one dependency is added, the base-adapters library mapper, so the list is sized
        // for one element.
        List<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /** The app's own layouts bind no data; the libraries' mappers handle theirs. */
    @Override
    public androidx.databinding.ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, android.view.View view, int layoutId) {
        return null;
    }

    @Override
    public androidx.databinding.ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, android.view.View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // 0 signals that the tag matches no layout of this module.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
