package app.coroutine;

import java.util.Set;

/** Attaching jobs to and detaching them from a ContextHolder. */
final class CoroutineHelper {
    private CoroutineHelper() {
    }

    static void attach(ContextHolder holder, JobHandle handle) {
        holder.jobs.add(handle);
    }

    static void detach(ContextHolder holder, JobHandle handle) {
        holder.jobs.remove(handle);
    }

    static void addAll(Set<Integer> set, Set<Integer> other) {
        set.addAll(other);
    }
}
