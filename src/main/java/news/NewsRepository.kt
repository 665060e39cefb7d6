/*
 * Contract for loading the top-50 news IDs and observing when they were last refreshed.
 */
package news

import androidx.lifecycle.MutableLiveData

interface NewsRepository {

    suspend fun loadTop50NewsId(source: Int)

    fun getTop50NewsIds(): List<String>

    fun getLastUpdateTime(): MutableLiveData<Long>
}
