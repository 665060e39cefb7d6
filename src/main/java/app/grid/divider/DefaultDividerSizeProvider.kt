package app.grid.divider

import android.content.Context
import android.graphics.drawable.Drawable
import divider.Divider
import divider.Grid

class DefaultDividerSizeProvider(context: Context, private val fixedSize: Int?) : DividerSizeProvider {
    /**
     * Computed once, at construction.
     */
    private val defaultSize: Int = context.dpToPixels()

    override fun getDividerSize(grid: Grid, divider: Divider, dividerDrawable: Drawable): Int {
        // A fixed size overrides both the drawable and the default.
        fixedSize?.let {
            return fixedSize
        }
        val drawableSize = if (divider.orientation.isHorizontal) {
            dividerDrawable.intrinsicHeight // Size of drawable is its height when divider is horizontal
        } else {
            dividerDrawable.intrinsicWidth // Size of drawable is its width when divider is vertical
        }
        // Drawables with no intrinsic size report -1 and fall back to the default.
        return if (drawableSize == -1) defaultSize else drawableSize
    }
}
