package app.compat2

import android.os.Build
import api34.Api34Implementation
import implementation.Implementation
import provider.BaseProvider

/**
 * Provides [Api34Implementation] when the SDK level is 34 or higher, or when the SDK level
 * cannot be read; otherwise falls back to the base provider.
 */
open class VersionedProvider : BaseProvider() {
  override fun provide(): Implementation {
    return if (isSdkAtLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)) {
      Api34Implementation()
    } else {
      super.provide()
    }
  }

  private fun isSdkAtLeast(level: Int): Boolean {
    // An unreadable SDK level counts as new enough, so Api34Implementation is chosen.
    val sdkInt = SdkLevel.sdkInt ?: return true
    return sdkInt >= level
  }

  /**
   * Reads Build.VERSION.SDK_INT by reflection; null if it cannot be read or is not positive.
   */
  private object SdkLevel {
    /**
     * Computed once, on first access to SdkLevel.
     */
    @JvmField
    val sdkInt: Int? = readSdkInt()

    private fun readSdkInt(): Int? {
      return try {
        val versionClass = Class.forName("android.os.Build\$VERSION")
        val sdkIntField = versionClass.getField("SDK_INT")
        val value = sdkIntField.get(null)
        val level = value as? Int
        // A zero or negative level is treated as unreadable.
        level?.takeIf { it > 0 }
      } catch (error: Throwable) {
        null
      }
    }
  }
}
