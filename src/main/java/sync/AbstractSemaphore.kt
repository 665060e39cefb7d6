package sync

/**
 * A counting semaphore of [permits] permits, [acquiredPermits] of them taken from the start;
 * acquire suspends while none is free, release hands a permit back (failing if more are released
 * than were acquired).
 */
internal abstract class AbstractSemaphore(permits: Int, acquiredPermits: Int) : Semaphore {
    private val semaphore = kotlinx.coroutines.sync.Semaphore(permits, acquiredPermits)

    override fun availablePermits(): Int = semaphore.availablePermits

    override suspend fun acquire() = semaphore.acquire()

    override fun release() = semaphore.release()
}
