package v4

import app.local.LocalSource
import app.loginbg.LoginBgRemoteDatasource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import login.background.ApiLoginBgConfig

/**
 * The login screen's promotion background: loadLoginPromotionBackground fetches the config of a
 * version and its images, keeping them on the device; getLoginBackgroundConfig gives what was
 * kept (null until a load has succeeded).
 */
class QuoteApiService(
    private val localSource: LocalSource,
    private val loginBgRemoteDatasource: LoginBgRemoteDatasource
) {
    /** The config loaded in this run, with its images' local paths (which are not stored). */
    @Volatile
    private var loaded: ApiLoginBgConfig? = null

    fun getLoginBackgroundConfig(): ApiLoginBgConfig? =
        loaded ?: localSource.get(KEY_LOGIN_BG, ApiLoginBgConfig::class.java)

    /**
     * A version of 0 or less means there is no promotion background: what was kept is dropped.
     * A failed fetch or download keeps the previous background.
     */
    suspend fun loadLoginPromotionBackground(version: Int) {
        if (version <= 0) {
            loaded = null
            localSource.put(KEY_LOGIN_BG, null)
            return
        }
        withContext(Dispatchers.IO) {
            val config = loginBgRemoteDatasource.getLoginBgs().first().getOrNull() ?: return@withContext
            val withImages = loginBgRemoteDatasource.getLoginBg(version, config) ?: return@withContext
            loaded = withImages
            localSource.put(KEY_LOGIN_BG, withImages)
        }
    }

    private companion object {
        const val KEY_LOGIN_BG = "login_promotion_bg"
    }
}
