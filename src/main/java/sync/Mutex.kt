package sync

/**
 * Mutual exclusion for coroutines, with an optional owner token.
 */
public interface Mutex {
    /**
     * Locks this mutex for [owner], suspending until it can be acquired.
     */
    public suspend fun lock(owner: Any?)

    /**
     * Tries to lock this mutex without suspending, returning `false` if it could not be locked.
     */
    public fun tryLock(owner: Any? = null): Boolean

    /**
     * Returns `true` when this mutex is locked.
     */
    public fun isLocked(): Boolean

    /**
     * Unlocks this mutex.
     */
    public fun unlock(owner: Any? = null)
}
