/*
 * Supplies a RecyclerView with trade rows from a mutable list of TxnRecord, each showing time,
 * quantity and price with sign, sized so visibleCount rows fill the parent's measured height.
 * setHighlight tints row 0 by type. Binding that row then posts a one-second runnable that turns
 * the highlight off and rebinds the row with a plain background. updateItem and removeItem edit
 * the list and send the matching fine-grained notification.
 */
package app.popup

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.TradeTransactionItemBinding
import app.theme.ThemeResourceSets
import com.valletro.dzh.R
import com.valletro.mwinner.AppUtils
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt

class TradeAdapter(
    val data: MutableList<TxnRecord> = ArrayList(),
    private val visibleCount: Int,
    private var isHighlight: Boolean = false,
    private var highlightType: Int = 0
) : RecyclerView.Adapter<TradeAdapter.TradeViewHolder>() {

    /**
     * Keeps the current type but disables the highlight; the notifyItemChanged(0) inside
     * setHighlight rebinds row 0 into the branch that clears its background.
     */
    private val resetHighlightRunnable: Runnable = Runnable {
        setHighlight(highlightType, false)
    }

    /**
     * The view that holds the pending reset, so a new highlight can cancel the earlier one and
     * only one reset stays queued.
     */
    private var resetHighlightView: View? = null

    class TradeViewHolder(
        private val _binding: TradeTransactionItemBinding
    ) : RecyclerView.ViewHolder(_binding.getRoot()) {

        fun bind(record: TxnRecord) {
            try {
                val timeText = record.hhmm + record.ss
                val spannable = SpannableStringBuilder(timeText)
                // The smaller-font span covers the first occurrence of ss in the joined text; e.g.
                // hhmm "09:31" and ss "45" give "09:3145" and a span from 5 to 7.
                val start = timeText.indexOf(record.ss)
                val end = record.ss.length + start

                // Seconds part is drawn in a smaller font
                spannable.setSpan(
                    AbsoluteSizeSpan(_binding.getRoot().getResources().getDimension(R.dimen.common_12dp).roundToInt(), false),
                    start,
                    end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                _binding.timeText.setText(spannable)
            } catch (e: Exception) {
                AppUtils.logThrowable("TradeItemView2", e)
                _binding.timeText.setText(record.hhmm + record.ss)
            }

            _binding.exeQtyText.setText(record.qty)
            _binding.exePriceText.setText(record.price + " " + record.sign)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    fun removeItem(index: Int) {
        if (index < getItemCount()) {
            data.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    override fun onBindViewHolder(holder: TradeViewHolder, index: Int) {
        val record = data.get(index)
        holder.bind(record)

        if (index == 0 && isHighlight) {
            // Type 0 is always blue; types 1 and 2 swap green and red according to colorSign; any
            // other type sets no colour and schedules no reset.
            val colorRes = when (highlightType) {
                0 -> ThemeResourceSets.teletextBlueBgPalette.get(AppUtils.marketType)
                1 -> if (AppUtils.colorSign == 0) ThemeResourceSets.teletextGreenBgPalette.get(AppUtils.marketType) else ThemeResourceSets.teletextRedBgPalette.get(AppUtils.marketType)
                2 -> if (AppUtils.colorSign == 0) ThemeResourceSets.teletextRedBgPalette.get(AppUtils.marketType) else ThemeResourceSets.teletextGreenBgPalette.get(AppUtils.marketType)
                else -> null
            }

            if (colorRes != null) {
                val resolvedColor = ContextCompat.getColor(holder.itemView.getContext(), colorRes)
                holder.itemView.setBackgroundColor(resolvedColor)
                // Cancels the earlier reset before posting a new one, so repeated highlights last
                // until one second after the latest bind.
                resetHighlightView?.removeCallbacks(resetHighlightRunnable)
                holder.itemView.postDelayed(resetHighlightRunnable, 1000L)
                resetHighlightView = holder.itemView
            }
        } else {
            // Recycled holders may still carry an old tint, so every row except a highlighted row
            // 0 gets its background cleared.
            holder.itemView.setBackgroundColor(0)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TradeViewHolder {
        val binding = TradeTransactionItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false)
        // E.g. a 600 px tall parent with visibleCount 5 gives 120 px rows.
        val height = parent.getMeasuredHeight() / visibleCount
        binding.getRoot().getLayoutParams().height = height
        return TradeViewHolder(binding)
    }

    fun setHighlight(type: Int, isEnabled: Boolean) {
        isHighlight = isEnabled
        highlightType = type
        notifyItemChanged(0)
    }

    /**
     * An index past the end appends rather than placing the item at that index: with 3 items,
     * updateItem(7, r) inserts at position 3.
     */
    fun updateItem(index: Int, newItem: TxnRecord) {
        if (index < getItemCount()) {
            data.set(index, newItem)
            notifyItemChanged(index)
        } else {
            data.add(newItem)
            notifyItemInserted(data.size - 1)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
