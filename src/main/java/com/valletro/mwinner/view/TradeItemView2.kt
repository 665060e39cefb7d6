/*
 * Shows a fixed list of trade rows that callers read and write by row index. The inflated layout
 * and its adapter exist only while the view is attached: onAttachedToWindow builds them and
 * onDetachedFromWindow drops them. While detached, getRowValues returns blanks, and setRow and
 * setRowChecked do nothing.
 */
package com.valletro.mwinner.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.binding.TradeItemViewBinding
import com.valletro.dzh.ButtonAttrs
import app.popup.TradeAdapter
import app.popup.TxnRecord

class TradeItemView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val binding: TradeItemViewBinding
        get() = _binding!!

    /**
     * Set only in init from the style attribute at index 1, falling back to 4, and handed to each
     * adapter built on attach.
     */
    var maxLine: Int = 4
        private set

    private var _binding: TradeItemViewBinding? = null
    private var adapter: TradeAdapter? = null
    private var listener: TradeItemView.TradeItemViewEventListener? = null

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            ButtonAttrs.TradeItemView2,
            defStyleAttr,
            0
        )
        try {
            maxLine = typedArray.getInt(1, 4)
        } finally {
            typedArray.recycle()
        }
    }

    /**
     * Returns hhmm, qty, price, sign and ss in that order. Any index at or past the item count
     * yields five empty strings, as does every index while detached, where the count falls back to
     * 0.
     */
    fun getRowValues(index: Int): Array<String> {
        return if (index < (adapter?.itemCount ?: 0)) {
            adapter?.data?.get(index)?.let {
                arrayOf(it.hhmm, it.qty, it.price, it.sign, it.ss)
            } ?: arrayOf("", "", "", "", "")
        } else {
            arrayOf("", "", "", "", "")
        }
    }

    fun setRowChecked(index: Int, isChecked: Boolean) {
        adapter?.setHighlight(index, isChecked)
    }

    /**
     * When any entry is non-empty, values needs at least five entries or the array access throws.
     * Entries 0, 4, 1, 2 and 3 are passed to TxnRecord in that order.
     */
    fun setRow(index: Int, values: Array<String>?) {
        // A row with no values at all is removed
        if (values == null || values.all { it.isEmpty() }) {
            adapter?.removeItem(index)
        } else {
            adapter?.updateItem(index, TxnRecord(values[0], values[4], values[1], values[2], values[3]))
        }
    }

    fun setTradeItemViewEventListener(listener: TradeItemView.TradeItemViewEventListener) {
        this.listener = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Inflated again on every attach and removed on detach, so binding throws if read while
        // detached.
        _binding = TradeItemViewBinding.inflate(LayoutInflater.from(context), this, false)
        addView(binding.root)

        // A new adapter replaces any earlier one, and nothing here copies rows set before the last
        // detach into it.
        adapter = TradeAdapter(visibleCount = maxLine)

        binding.apply {
            // Scrolling is off in both directions, so rows that do not fit in the view cannot be
            // scrolled into sight.
            txnRecyclerView.layoutManager = object : LinearLayoutManager(root.context) {
                override fun canScrollVertically(): Boolean = false
                override fun canScrollHorizontally(): Boolean = false
            }
            txnRecyclerView.adapter = adapter

            (txnRecyclerView.itemAnimator as? SimpleItemAnimator)?.setSupportsChangeAnimations(false)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeView(binding.root)
        _binding = null
        adapter = null
    }
}
