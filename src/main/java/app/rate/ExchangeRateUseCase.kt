package app.rate

import app.data.DataRepository
import app.data.LocalDataSource

/**
 * The exchange-rate use case NetworkModule builds over the data chain; rates themselves are read
 * through provider.ExchangeRateProvider.
 */
class ExchangeRateUseCase(
    val dataRepository: DataRepository,
    val localDataSource: LocalDataSource
)
