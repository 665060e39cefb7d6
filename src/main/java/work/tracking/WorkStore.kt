/*
 * Contract for a store of WorkRecords keyed by WorkSpecId. The companion always builds an
 * InMemoryWorkStore and wraps it in a TrackingWorkStore when tracking is on, which createDefault
 * always requests.
 */
package work.tracking

import model.WorkSpec
import model.WorkSpecId
import model.asWorkSpecId

interface WorkStore {
    /**
     * Converts the spec with asWorkSpecId and defers to getOrCreate.
     */
    fun getOrCreateFromSpec(spec: WorkSpec): WorkRecord =
        getOrCreate(spec.asWorkSpecId())

    fun getOrCreate(id: WorkSpecId): WorkRecord

    fun take(id: WorkSpecId): WorkRecord?

    fun contains(id: WorkSpecId): Boolean

    /**
     * Removes by the plain workSpecId string, so every id carrying that string is dropped, and the
     * removed records are returned.
     */
    fun remove(workSpecId: String): List<WorkRecord>

    companion object {
        @JvmStatic
        fun createDefault(): WorkStore = create(tracking = true)

        @JvmStatic
        fun create(tracking: Boolean): WorkStore {
            val store = InMemoryWorkStore()
            return if (tracking) TrackingWorkStore(store) else store
        }
    }
}
