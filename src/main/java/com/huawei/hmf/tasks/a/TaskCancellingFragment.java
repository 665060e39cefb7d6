package com.huawei.hmf.tasks.a;

import android.app.Activity;
import android.app.Fragment;

import tasks.CancellableTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public final class g_2 extends Fragment {
    private static final WeakHashMap<Activity, WeakReference<g_2>> c = new WeakHashMap<>();
    private final List<WeakReference<CancellableTask<?>>> b = new ArrayList<>();

    @Override // android.app.Fragment
    public final void onStop() {
        super.onStop();
        synchronized (this.b) {
            for (WeakReference<CancellableTask<?>> reference : this.b) {
                CancellableTask<?> task = reference.get();
                if (task != null) {
                    task.cancel();
                }
            }
            this.b.clear();
        }
    }
}
