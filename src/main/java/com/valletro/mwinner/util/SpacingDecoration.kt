package com.valletro.mwinner.util

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Allows for margin to be added to individual recycler view items,
 * rather than the entire recycler view itself.
 * The first item gets no top offset and the last item gets no bottom offset.
 */

class SpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = spacing
        }
        // Without an adapter the last item cannot be detected, so every item, including the last,
        // gets the bottom offset.
        parent.adapter?.let { adapter ->
            if (parent.getChildAdapterPosition(view) == adapter.itemCount - 1) {
                return
            }
        }
        outRect.bottom = spacing
    }
}
