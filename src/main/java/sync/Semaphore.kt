package sync

/**
 * A counting semaphore for coroutines that maintains a number of available permits.
 */
public interface Semaphore {
    /**
     * Returns the current number of permits available in this semaphore.
     */
    public fun availablePermits(): Int

    /**
     * Acquires a permit from this semaphore, suspending until one is available.
     */
    public suspend fun acquire()

    /**
     * Releases a permit, returning it into this semaphore.
     */
    public fun release()
}
