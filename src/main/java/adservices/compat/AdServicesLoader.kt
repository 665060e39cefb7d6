package adservices.compat

import android.content.Context
import android.util.Log

/**
 * Helper for creating AdServices managers whose classes may be missing at runtime.
 */
@Suppress("InvalidPackageDeclaration")
object AdServicesLoader {

    /**
     * Runs [manager] with [context] and returns its result, or null when the AdServices
     * classes cannot be found.
     */
    inline fun <T : Any> runIfAvailable(
        context: Context,
        tag: String,
        manager: (Context) -> T?,
    ): T? {
        // Only NoClassDefFoundError is caught; any other throwable from manager reaches the
        // caller. A null returned by manager is passed through and looks the same as missing
        // classes.
        try {
            return  manager(context)
        } catch (ignored: NoClassDefFoundError) {
            // The logged S extension version is 0 on any level other than 31 and 32.
            Log.d(
                tag,
                "Unable to find adservices code, check manifest for uses-library tag," +
                    " versionS=${ExtensionVersions.legacyExtensionVersion}",
            )
            return null
        }
    }
}
