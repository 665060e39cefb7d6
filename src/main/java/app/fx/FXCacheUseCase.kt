package app.fx

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Refreshes the kept exchange rates in the background, one refresh at a time; a failed refresh
 * leaves the kept rates as they were.
 */
class FXCacheUseCase(private val repo: FXCacheRepo) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var running: Job? = null

    /** Starts a refresh unless one is running; returns the running one, which callers may wait for. */
    fun refresh(): Job {
        synchronized(this) {
            running?.takeIf { it.isActive }?.let { return it }
            return scope.launch {
                try {
                    repo.refresh()
                } catch (e: Exception) {
                    // kept rates stay
                }
            }.also { running = it }
        }
    }
}
