/*
 * Renders a list header row of six period cells and keeps a shared string selection, held in a
 * MutableLiveData, that pairs a period with a high or low side. Binding clears every cell, then
 * highlights and relabels the cell whose code matches the selection, and sets each cell's click
 * handler. A click first switches to the tapped period while keeping the current side and rebinds
 * the row. It then opens a balloon popup under the cell, where choosing high or low writes the
 * selection and rebinds again. The header item holds at most one open popup, and each instance
 * equals only itself.
 */
package app.highlow

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.valletro.dzh.R
import com.valletro.mwinner.AppUtils
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import java.util.UUID
import eu.davidea.flexibleadapter.items.IFlexible

/** Header item that lets the user pick the period and the high/low side of a list. */
class HighLowHeader(private val selectedType: MutableLiveData<String>) : eu.davidea.flexibleadapter.items.AbstractHeaderItem<HighLowHeader.HeaderHolder>() {

    /**
     * Holds the six period cells of one header row so that binding can reset them and then
     * highlight the one cell that matches the selection.
     */
    class HeaderHolder(view: View,
                       adapter: eu.davidea.flexibleadapter.FlexibleAdapter<out IFlexible<*>>) :
            eu.davidea.viewholders.FlexibleViewHolder(view, adapter) {

        /**
         * Each cell is wrapped once, when the holder is created, so binds reuse these lookups. The
         * layout from getLayoutRes must contain all six ids.
         */
        private val oneMonth = PeriodItem(view.findViewById(R.id.view_1m))
        private val threeMonth = PeriodItem(view.findViewById(R.id.view_3m))
        private val sixMonth = PeriodItem(view.findViewById(R.id.view_6m))
        private val oneYear = PeriodItem(view.findViewById(R.id.view_1y))
        private val threeYear = PeriodItem(view.findViewById(R.id.view_3y))
        private val record = PeriodItem(view.findViewById(R.id.view_record))

        /**
         * Binding always calls this first because holders are recycled. It clears any earlier
         * highlight and restores the plain labels, since a highlighted cell's text is replaced by
         * the combined period-and-side label.
         */
        fun resetPeriods() {
            oneMonth.setHighlighted(false)
            threeMonth.setHighlighted(false)
            sixMonth.setHighlighted(false)
            oneYear.setHighlighted(false)
            threeYear.setHighlighted(false)
            record.setHighlighted(false)

            oneMonth.getTextView().setText(R.string.period_1m)
            threeMonth.getTextView().setText(R.string.period_3m)
            sixMonth.getTextView().setText(R.string.period_6m)
            // The one-year cell shows the period_52w_2 label, the same label bindViewHolder puts
            // into that cell's combined text.
            oneYear.getTextView().setText(R.string.period_52w_2)
            threeYear.getTextView().setText(R.string.period_3y)
            record.getTextView().setText(R.string.period_record)
        }

        fun getOneMonth() = oneMonth

        fun getThreeMonth() = threeMonth

        fun getSixMonth() = sixMonth

        fun getRecord() = record

        fun getOneYear() = oneYear

        fun getThreeYear() = threeYear
    }

    /**
     * Wraps one period cell: the clickable container, its label and a pointer view that is shown
     * only while the cell is highlighted.
     */
    class PeriodItem(item: View) {
        private val itemView = item
        private val textView = item.findViewById<TextView>(R.id.text_view_item)
        private val pointerView = item.findViewById<View>(R.id.image_view_pointer)

        fun getItemView() = itemView

        fun getTextView() = textView

        /**
         * The selected state goes on all three views so that their state-based drawables and
         * colours can change together.
         */
        fun setHighlighted(selected: Boolean) {
            itemView.isSelected = selected
            textView.isSelected = selected
            pointerView.apply {
                isSelected = selected
                // INVISIBLE rather than GONE keeps the pointer's space, so highlighting a cell
                // does not shift the layout.
                visibility = if (selected) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    /**
     * The popup that is currently open, if any. It is shared by every bind of this item and
     * replaced on each showOptionPopup call.
     */
    private var balloon: Balloon? = null
    /**
     * A random id fixed per instance. It only feeds hashCode, so the hash stays stable for the
     * life of the item.
     */
    private val instanceId = UUID.randomUUID().toString()

    /**
     * Shows the high/low choice for one period under the anchor cell. highType and lowType are the
     * two selection codes for that period, and onSelected runs after a choice has been written.
     */
    private fun showOptionPopup(anchor: View, highType: String, lowType: String, onSelected: () -> Unit) {
        // Dismissing the previous popup first means a header never has two popups open at once.
        balloon?.dismiss()
        // The colours depend only on AppUtils.theme: themes 1 and 3 share one background, and
        // every other value falls back to the second one.
        val bgColor = when (AppUtils.theme) {
            1, 3 -> Color.parseColor("#525e66")
            else -> Color.parseColor("#37464f")
        }
        val selectedTextColor = when (AppUtils.theme) {
            2 -> Color.parseColor("#e7b5ff")
            3 -> Color.parseColor("#feba01")
            else -> Color.parseColor("#75cedb")
        }

        // The anchor's context must be a FragmentActivity, because the cast hands that activity to
        // the balloon as its lifecycle owner.
        balloon = Balloon.Builder(anchor.context)
            .setLayout(R.layout.view_high_low_option_popup)
            .setArrowSize(12)
            .setBackgroundColor(bgColor)
            .setArrowColor(bgColor)
            .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            .setArrowOrientation(ArrowOrientation.TOP)
            .setCornerRadius(8f)
            .setBalloonAnimation(BalloonAnimation.ELASTIC)
            .setLifecycleOwner(anchor.context as androidx.fragment.app.FragmentActivity)
            .build()

        // The balloon was assigned just above, so the non-null assertion holds here.
        balloon!!.let { balloonView ->
            balloonView.getContentView().findViewById<TextView>(R.id.text_view_high).let { textView ->
                if (selectedType.value == highType) {
                    textView.setTextColor(selectedTextColor)
                }
                // The order matters: the selection is written first, then the popup closes, then
                // onSelected rebinds the row so that it reads the new value.
                textView.setOnClickListener {
                    selectedType.value = highType
                    balloonView.dismiss()
                    onSelected()
                }
            }
            balloonView.getContentView().findViewById<TextView>(R.id.text_view_low).let { textView ->
                if (selectedType.value == lowType) {
                    textView.setTextColor(selectedTextColor)
                }
                textView.setOnClickListener {
                    selectedType.value = lowType
                    balloonView.dismiss()
                    onSelected()
                }
            }
            balloonView.showAlignBottom(anchor)
        }
    }

    override fun bindViewHolder(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
                   holder: HeaderHolder,
                   position: Int,
                   payloads: List<Any>) {
        // Reset before highlighting, otherwise a recycled holder could keep a highlight from an
        // earlier selection.
        holder.resetPeriods()

        // Whether the current selection is a "high" type; a period click keeps that side.
        val isHigh: Boolean = when (selectedType.value) {
            "ALL1MLOW" -> {
                // Each branch highlights one cell and formats its text as period_high_low_format
                // with the period label first and the side label second. For example, "ALL3MLOW"
                // gives the format filled with period_3m and period_low.
                holder.getOneMonth().setHighlighted(true)
                holder.getOneMonth().getTextView().apply {
                    text = holder.itemView.context.getString(R.string.period_high_low_format,
                        holder.itemView.context.getString(R.string.period_1m),
                        holder.itemView.context.getString(R.string.period_low))
                }
                false
            }
            "ALL1MHIGH" -> {
                holder.getOneMonth().setHighlighted(true)
                holder.getOneMonth().getTextView().apply {
                    text = holder.itemView.context.getString(R.string.period_high_low_format,
                        holder.itemView.context.getString(R.string.period_1m),
                        holder.itemView.context.getString(R.string.period_high))
                }
                true
            }
            "ALL3MLOW" -> {
                holder.getThreeMonth().setHighlighted(true)
                holder.getThreeMonth().getTextView().apply {
                    text = holder.itemView.context.getString(R.string.period_high_low_format,
                        holder.itemView.context.getString(R.string.period_3m),
                        holder.itemView.context.getString(R.string.period_low))
                }
                false
            }
            "ALL3MHIGH" -> {
                holder.getThreeMonth().setHighlighted(true)
                holder.getThreeMonth().getTextView().apply {
                    text = holder.itemView.context.getString(R.string.period_high_low_format,
                        holder.itemView.context.getString(R.string.period_3m),
                        holder.itemView.context.getString(R.string.period_high))
                }
                true
            }
            "ALL6MLOW" -> {
                holder.getSixMonth().setHighlighted(true)
                holder.getSixMonth().getTextView().apply {
                    text = holder.itemView.context.getString(R.string.period_high_low_format,
                        holder.itemView.context.getString(R.string.period_6m),
                        holder.itemView.context.getString(R.string.period_low))
                }
                false
            }
            "ALL6MHIGH" -> {
                holder.getSixMonth().setHighlighted(true)
                holder.getSixMonth().getTextView().apply {
                    text = holder.itemView.context.getString(R.string.period_high_low_format,
                        holder.itemView.context.getString(R.string.period_6m),
                        holder.itemView.context.getString(R.string.period_high))
                }
                true
            }
            "ALL1YLOW" -> {
                holder.getOneYear().setHighlighted(true)
                holder.getOneYear().getTextView().apply {
                    text = holder.itemView.context.getString(R.string.period_high_low_format,
                        holder.itemView.context.getString(R.string.period_52w_2),
                        holder.itemView.context.getString(R.string.period_low))
                }
                false
            }
            "ALL1YHIGH" -> {
                holder.getOneYear().setHighlighted(true)
                holder.getOneYear().getTextView().apply {
                    text = holder.itemView.context.getString(R.string.period_high_low_format,
                        holder.itemView.context.getString(R.string.period_52w_2),
                        holder.itemView.context.getString(R.string.period_high))
                }
                true
            }
            "ALL3YLOW" -> {
                holder.getThreeYear().setHighlighted(true)
                holder.getThreeYear().getTextView().apply {
                    text = holder.itemView.context.getString(R.string.period_high_low_format,
                        holder.itemView.context.getString(R.string.period_3y),
                        holder.itemView.context.getString(R.string.period_low))
                }
                false
            }
            "ALL3YHIGH" -> {
                holder.getThreeYear().setHighlighted(true)
                holder.getThreeYear().getTextView().apply {
                    text = holder.itemView.context.getString(R.string.period_high_low_format,
                        holder.itemView.context.getString(R.string.period_3y),
                        holder.itemView.context.getString(R.string.period_high))
                }
                true
            }
            "ALLHISTLOW" -> {
                holder.getRecord().setHighlighted(true)
                holder.getRecord().getTextView().apply {
                    text = holder.itemView.context.getString(R.string.period_high_low_format,
                        holder.itemView.context.getString(R.string.period_record),
                        holder.itemView.context.getString(R.string.period_low))
                }
                false
            }
            "ALLHISTHIGH" -> {
                holder.getRecord().setHighlighted(true)
                holder.getRecord().getTextView().apply {
                    text = holder.itemView.context.getString(R.string.period_high_low_format,
                        holder.itemView.context.getString(R.string.period_record),
                        holder.itemView.context.getString(R.string.period_high))
                }
                true
            }
            else -> false
        }

        // The click keeps the current side. For example, with "ALL1YHIGH" selected, isHigh is
        // true, so tapping 1M sets "ALL1MHIGH", rebinds the row and then offers the popup.
        holder.getOneMonth().getItemView().setOnClickListener { view ->
            selectedType.value = if (isHigh) "ALL1MHIGH" else "ALL1MLOW"
            // This rebind happens before the popup opens, so the row already shows the new period
            // while the user picks a side.
            adapter.notifyItemChanged(position)
            showOptionPopup(view, "ALL1MHIGH", "ALL1MLOW") {
                // The callback notifies the same position again, so the chosen side shows up in
                // the cell's label.
                adapter.notifyItemChanged(position)
            }
        }
        // Same flow as the 1M cell, using the 3M pair of codes.
        holder.getThreeMonth().getItemView().setOnClickListener { view ->
            selectedType.value = if (isHigh) "ALL3MHIGH" else "ALL3MLOW"
            adapter.notifyItemChanged(position)
            showOptionPopup(view, "ALL3MHIGH", "ALL3MLOW") {
                adapter.notifyItemChanged(position)
            }
        }
        // Same flow, using the 6M pair of codes.
        holder.getSixMonth().getItemView().setOnClickListener { view ->
            selectedType.value = if (isHigh) "ALL6MHIGH" else "ALL6MLOW"
            adapter.notifyItemChanged(position)
            showOptionPopup(view, "ALL6MHIGH", "ALL6MLOW") {
                adapter.notifyItemChanged(position)
            }
        }
        // Same flow, using the 1Y pair, which is labelled with period_52w_2.
        holder.getOneYear().getItemView().setOnClickListener { view ->
            selectedType.value = if (isHigh) "ALL1YHIGH" else "ALL1YLOW"
            adapter.notifyItemChanged(position)
            showOptionPopup(view, "ALL1YHIGH", "ALL1YLOW") {
                adapter.notifyItemChanged(position)
            }
        }
        // Same flow, using the 3Y pair of codes.
        holder.getThreeYear().getItemView().setOnClickListener { view ->
            selectedType.value = if (isHigh) "ALL3YHIGH" else "ALL3YLOW"
            adapter.notifyItemChanged(position)
            showOptionPopup(view, "ALL3YHIGH", "ALL3YLOW") {
                adapter.notifyItemChanged(position)
            }
        }
        // Same flow, using the record codes "ALLHISTHIGH" and "ALLHISTLOW".
        holder.getRecord().getItemView().setOnClickListener { view ->
            selectedType.value = if (isHigh) "ALLHISTHIGH" else "ALLHISTLOW"
            adapter.notifyItemChanged(position)
            showOptionPopup(view, "ALLHISTHIGH", "ALLHISTLOW") {
                adapter.notifyItemChanged(position)
            }
        }
    }

    override fun createViewHolder(view: View,
                   adapter: eu.davidea.flexibleadapter.FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): HeaderHolder {
        // The adapter builds a holder for each inflated header view, and bindViewHolder then fills
        // it.
        return HeaderHolder(view, adapter)
    }

    override fun equals(other: Any?): Boolean {
        // Identity equality means two headers are never equal, even when they share the same
        // selection LiveData.
        return this === other
    }

    override fun hashCode(): Int {
        // This is consistent with identity equality, because one instance always returns the same
        // hash from its fixed id.
        return instanceId.hashCode()
    }

    override fun getLayoutRes(): Int {
        // The layout inflated for this header. It must provide the six period cell ids that
        // HeaderHolder looks up.
        return R.layout.list_item_high_low_option_header
    }

    companion object
}
