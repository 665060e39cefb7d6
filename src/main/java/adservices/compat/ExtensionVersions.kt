package adservices.compat

import android.os.Build
import android.os.ext.SdkExtensions
import androidx.annotation.RequiresApi

/**
 * Reads the SDK extension versions that tell which AdServices APIs are available.
 */
object ExtensionVersions {
    /** The AdServices extension version on API 33 and above, otherwise 0. */
    val currentExtensionVersion: Int
        get() {
            // The SDK check comes first so CurrentExtensionVersion, which needs API 33, is never
            // reached on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                //noinspection AnnotateVersionCheck
                return CurrentExtensionVersion.getExtensionVersion()
            }
            return 0
        }

    /** The extension version for S, read only on API 31 and 32, otherwise 0. */
    val legacyExtensionVersion: Int
        get() {
            // Only S and S_V2 (API 31 and 32) are read. Every other level, including 33 and above,
            // reports 0, so this value does not rise on newer releases.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S || Build.VERSION.SDK_INT == Build.VERSION_CODES.S_V2) {
                return Sdk31ExtensionVersion.getExtensionVersion()
            }
            return 0
        }

    /**
     * Reads the extension version for SDK 31. Kept in its own class so the call is only
     * resolved on devices that run it.
     */
    @RequiresApi(Build.VERSION_CODES.S)
    private object Sdk31ExtensionVersion {
        fun getExtensionVersion(): Int {
            return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S)
        }
    }

    /**
     * Reads the AdServices extension version. Kept in its own class so the call is only
     * resolved on devices that run it.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private object CurrentExtensionVersion {
        fun getExtensionVersion(): Int {
            return SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES)
        }
    }
}
