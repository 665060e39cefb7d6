package app.coroutine;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** A context that jobs are attached to while they run in it. */
public final class ContextHolder {
    final Set<JobHandle> jobs = Collections.synchronizedSet(new LinkedHashSet<JobHandle>());

    /** The jobs attached now, in the order they were attached. */
    public Set<JobHandle> getJobs() {
        synchronized (jobs) {
            return new LinkedHashSet<>(jobs);
        }
    }
}
