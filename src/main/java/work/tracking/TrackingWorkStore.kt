package work.tracking

import model.WorkSpecId

/**
 * Wraps a WorkStore so that records are looked up, created and taken under one lock, as work is
 * started and stopped from several threads.
 */
internal class TrackingWorkStore(private val delegate: WorkStore) : WorkStore {
    private val lock = Any()

    override fun getOrCreate(id: WorkSpecId): WorkRecord = synchronized(lock) { delegate.getOrCreate(id) }

    override fun take(id: WorkSpecId): WorkRecord? = synchronized(lock) { delegate.take(id) }

    override fun contains(id: WorkSpecId): Boolean = synchronized(lock) { delegate.contains(id) }

    override fun remove(workSpecId: String): List<WorkRecord> = synchronized(lock) { delegate.remove(workSpecId) }
}
