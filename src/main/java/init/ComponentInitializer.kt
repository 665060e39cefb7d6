package init

import android.app.Application
import com.valletro.mwinner.util.ConsentHelper
import com.valletro.mwinner.util.LifecycleResumeTracker
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

/**
 * Starts the Koin container di.ServiceLocator looks components up in: the network module
 * (app.di) and the app-wide singletons the screens share.
 */
object ComponentInitializer {

    private val appModule = module {
        single { LifecycleResumeTracker() }
        single { ConsentHelper() }
    }

    @JvmStatic
    fun initialize(application: Application) {
        startKoin {
            androidContext(application)
            modules(app.di.module, appModule)
        }
    }
}
