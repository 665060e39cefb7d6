package sync

/**
 * The [Mutex] that Mutex(locked) makes: a coroutine mutex that remembers its owner, so that
 * unlock(owner) by another owner fails. Initially locked (by no owner) if [locked] is `true`.
 */
internal class MutexImpl(locked: Boolean) : Mutex {
    private val lock = kotlinx.coroutines.sync.Mutex(locked)

    override suspend fun lock(owner: Any?) = lock.lock(owner)

    override fun tryLock(owner: Any?): Boolean = lock.tryLock(owner)

    override fun isLocked(): Boolean = lock.isLocked

    override fun unlock(owner: Any?) = lock.unlock(owner)

    override fun toString(): String = "Mutex@${Integer.toHexString(hashCode())}[isLocked=${isLocked()}]"
}
