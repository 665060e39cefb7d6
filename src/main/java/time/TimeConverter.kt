/*
 * Converts milliseconds to fractional seconds; e.g. 1500 gives 1.5.
 */
package time

import java.util.concurrent.TimeUnit.MILLISECONDS as Clock

object TimeConverter {
    @JvmStatic
    fun toSeconds(timeMillis: Long): Double {
        return Clock.toMillis(timeMillis) / 1000.0
    }
}
