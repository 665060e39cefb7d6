package divider

import android.content.res.Resources
import android.util.TypedValue

/**
 * value in the TypedValue unit given (e.g. TypedValue.COMPLEX_UNIT_DIP) converted to whole pixels.
 */
fun Resources.dimensionPx(value: Int, unit: Int): Int =
    TypedValue.applyDimension(unit, value.toFloat(), displayMetrics).toInt()
