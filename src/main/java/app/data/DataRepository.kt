package app.data

/**
 * Joins the local and remote sides of the exchange-rate data chain (NetworkModule builds it).
 */
class DataRepository(
    val localDs: LocalDataSource,
    val remoteDs: RemoteDataSource
)
