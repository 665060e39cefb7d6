package app.grid.divider

import android.content.Context
import divider.DividerAttrs
import divider.dimensionPx

// Fallback size for dividers whose drawable has no intrinsic size.
fun Context.dpToPixels(): Int {
    return resources.dimensionPx(1, 1)
}

fun Context.getThemeDividerSize(): Int? {
    // The TypedArray must be recycled before returning.
    val typedArray = obtainStyledAttributes(intArrayOf(DividerAttrs.dividerSize))
    // -1 means the theme sets no size, and becomes null.
    val size = typedArray.getDimensionPixelSize(0, -1).takeIf { it != -1 }
    typedArray.recycle()
    return size
}
