/*
 * When the hosting activity stops, cancels each task that is still reachable through the
 * fragment's weak references, then empties the list.
 */
package com.huawei.hmf.tasks.a;

import android.app.Activity;
import android.app.Fragment;

import tasks.CancellableTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public final class TaskCancellingFragment extends Fragment {
    private static final WeakHashMap<Activity, WeakReference<TaskCancellingFragment>> FRAGMENTS_BY_ACTIVITY = new WeakHashMap<>();
    private final List<WeakReference<CancellableTask<?>>> tasks = new ArrayList<>();

    @Override // android.app.Fragment
    public final void onStop() {
        super.onStop();
        // Locking the list makes the sweep and the clear atomic against any code that synchronizes
        // on it. References whose task has been collected read as null and are skipped.
        synchronized (this.tasks) {
            for (WeakReference<CancellableTask<?>> reference : this.tasks) {
                CancellableTask<?> task = reference.get();
                if (task != null) {
                    task.cancel();
                }
            }
            this.tasks.clear();
        }
    }
}
