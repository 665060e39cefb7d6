/*
 * SpeechBubbleView is a RelativeLayout that shows four to nine short text labels as bubbles.
 * setList filters and trims the input, clears the view, and inflates a layout chosen by the item
 * count. It then binds each BubbleView in that layout to the label at the bubble's own index. The
 * theme and click listener are kept in fields and pushed to whatever bubbles exist, so a
 * successful setList is what first creates bubbles for them to reach.
 */
package com.valletro.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.core.view.children
import u8.BubbleStyleable
import com.valletro.dzh.R

class SpeechBubbleView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    interface ClickListener {
        fun onItemClick(index: Int)
    }

    enum class Theme {
        CLASSIC, MALE, FEMALE, DARK
    }

    private val className = SpeechBubbleView::class.java.name

    private lateinit var inflater: LayoutInflater
    private lateinit var mView: View

    /**
     * Only the first nine non-empty items are kept; later items are ignored.
     */
    private val maxItemCount = 9
    private val minItemCount = 4

    /**
     * Longer labels are cut to six characters, so "Morning!" (8 characters) becomes "Mornin".
     */
    private val maxLabelLength = 6

    private lateinit var listItems: ArrayList<String>
    private var bubbleViewList: ArrayList<BubbleView>? = null

    private var theme = Theme.CLASSIC

    // Inflates the layout matching the item count and binds each item to its bubble,
    // looking one level deep into nested RelativeLayouts.
    private fun buildBubbles() {
        if (listItems.isNotEmpty()) {
            Log.d(className, "items size ${listItems.size}")
            // setList calls this only when listItems holds 4 to 9 entries, so exactly one branch
            // runs and mView is always assigned.
            when (listItems.size) {
                4 -> mView = inflater.inflate(R.layout.bubble_view_4, this, true)
                5 -> mView = inflater.inflate(R.layout.bubble_view_5, this, true)
                6 -> mView = inflater.inflate(R.layout.bubble_view_6, this, true)
                7 -> mView = inflater.inflate(R.layout.bubble_view_7, this, true)
                8 -> mView = inflater.inflate(R.layout.bubble_view_8, this, true)
                9 -> mView = inflater.inflate(R.layout.bubble_view_9, this, true)
            }

            bubbleViewList = ArrayList()
            mView.findViewById<RelativeLayout>(R.id.layout_items).children.forEach { childView ->
                if (childView is BubbleView) {
                    // The bubble's index picks its label, so the layout for n items must only use
                    // indexes 0 to n-1, or the lookup throws.
                    childView.setMessage(listItems[childView.index], theme)
                    bubbleViewList!!.add(childView)
                }
                if (childView is RelativeLayout) {
                    childView.children.forEach { view ->
                        if (view is BubbleView) {
                            view.setMessage(listItems[view.index], theme)
                            bubbleViewList!!.add(view)
                        }
                    }
                }
            }
        }
    }

    fun setList(items: ArrayList<String>): Boolean {
        Log.d(className, "setList :$items")
        if (items.isNotEmpty()) {
            // The minimum is checked on the raw list, and again after empty items are dropped.
            if (items.size >= minItemCount) {
                listItems = ArrayList()
                items.forEach {item ->
                    if (item.isNotEmpty()) {
                        if (listItems.size < maxItemCount) {
                            if (item.length > maxLabelLength) {
                                listItems.add(item.substring(0, maxLabelLength))
                            } else {
                                listItems.add(item)
                            }
                        }
                    }
                }
                Log.d(className, "listItems :$listItems")
                // For example, ["a","","","b","c"] passes the first check with 5 items but keeps
                // only 3, so this returns false and the bubbles already shown stay as they are.
                if (listItems.size < minItemCount) return false

                // Clearing first keeps a new layout from stacking on top of the one an earlier
                // setList inflated.
                removeAllViews()
                buildBubbles()
                clickListener?.let { setOnClickListener(it) }

                return true
            }
        }
        return false
    }

    private var clickListener: ClickListener? = null

    init {
        attrs?.let {
            val ta = context!!.obtainStyledAttributes(it, BubbleStyleable.SpeechBubbleView)
            ta.recycle()
        }
        gravity = Gravity.CENTER
        inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    fun setOnClickListener(listener: ClickListener) {
        clickListener = listener

        // Only bubbles that already exist get the listener. Bubbles built by a later setList get
        // it from setList.
        bubbleViewList?.forEach { bubbleView ->
            bubbleView.setOnClickListener {
                Log.d(className, "onclick index ${bubbleView.index}")
                // The handler reports the bubble's index, which is its position in the filtered,
                // trimmed list.
                clickListener!!.onItemClick(bubbleView.index)
            }
        }
    }

    /**
     * The stored theme also reaches bubbles built later, because buildBubbles passes it to
     * setMessage.
     */
    fun setTheme(theme: Theme) {
        this.theme = theme

        bubbleViewList?.forEach {
            it.setTheme(theme)
        }
    }
}
