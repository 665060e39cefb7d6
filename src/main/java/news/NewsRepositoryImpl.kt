/*
 * Keeps the latest top-50 news ID list from the remote source in memory. A successful load
 * replaces the list and stamps the update time, while any other result leaves both untouched.
 */
package news

import androidx.lifecycle.MutableLiveData
import app.result.Result
import news.remote.RemoteNewsDataSource
import java.util.Collections

class NewsRepositoryImpl(private val remoteNewsDatasource: RemoteNewsDataSource) : NewsRepository {

    private val lastUpdateTime = MutableLiveData<Long>()

    private val top50NewsIds = Collections.synchronizedList(ArrayList<String>())

    override suspend fun loadTop50NewsId(source: Int) {
        when (val result = remoteNewsDatasource.loadTop50NewsId(source)) {
            is Result.Success -> {
                top50NewsIds.clear()
                top50NewsIds.addAll(result.data as List<String>)
                // Assigning LiveData.value must happen on the main thread, so loadTop50NewsId has
                // to be called from a main-thread context.
                lastUpdateTime.value = System.currentTimeMillis()
            }

            else -> { }
        }
    }

    /**
     * Returns a copy, so callers can neither change the stored list nor see it change later.
     */
    override fun getTop50NewsIds(): List<String> {
        val ids = mutableListOf<String>()
        ids.addAll(top50NewsIds)
        return ids
    }

    override fun getLastUpdateTime(): MutableLiveData<Long> {
        return lastUpdateTime
    }
}
