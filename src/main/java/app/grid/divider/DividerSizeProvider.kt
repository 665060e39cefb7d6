/*
 * Strategy that returns a divider's size in pixels for a given grid and drawable.
 */
package app.grid.divider

import android.graphics.drawable.Drawable
import divider.Divider
import divider.Grid

fun interface DividerSizeProvider {
    fun getDividerSize(grid: Grid, divider: Divider, dividerDrawable: Drawable): Int
}
