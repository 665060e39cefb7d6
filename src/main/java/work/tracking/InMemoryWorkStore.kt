/*
 * Keeps WorkRecords in a plain mutable map keyed by WorkSpecId, with no locking of its own. take
 * removes as it reads, and getOrCreate inserts a fresh record on first use.
 */
package work.tracking

import model.WorkSpecId

internal class InMemoryWorkStore : WorkStore {
    private val entries = mutableMapOf<WorkSpecId, WorkRecord>()

    override fun take(id: WorkSpecId): WorkRecord? =
        entries.remove(id)

    override fun contains(id: WorkSpecId): Boolean =
        entries.contains(id)

    override fun getOrCreate(id: WorkSpecId): WorkRecord =
        entries.getOrPut(id) { WorkRecord(id) }

    /**
     * filterKeys builds a separate map first, so removing matches from entries inside the loop
     * does not disturb the iteration.
     */
    override fun remove(workSpecId: String): List<WorkRecord> =
        entries
            .filterKeys { it.workSpecId == workSpecId }
            .also { it.forEach { e -> entries.remove(e.key) } }
            .values.toList()
}
