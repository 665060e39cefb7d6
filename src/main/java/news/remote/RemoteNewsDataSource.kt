package news.remote

import app.result.Result

/**
 * Loads news data from the server; NewsRepositoryImpl reads the top 50 news ids through it.
 */
interface RemoteNewsDataSource {

    suspend fun loadTop50NewsId(source: Int): Result<List<String>>
}
