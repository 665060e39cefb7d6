/*
 * Bottom sheet that shows a title and two single-choice lists, each under its own header, and
 * reports the chosen position in both. create() stores the texts, lists and starting positions in
 * the arguments bundle and keeps the callback in a field. onCreateView reads the bundle back and
 * gives each list its own OptionAdapter. Taps only move that adapter's local selection; Done
 * passes both current positions to the listener and dismisses, while Cancel dismisses without
 * reporting.
 */
package app.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valletro.dzh.R
import com.valletro.mwinner.AppUtils
import divider.DividerDecorations

class OptionDialogFragment : BaseBottomSheetDialog() {

    /**
     * Set only by create() and not stored in the bundle, so a fragment built any other way reports
     * nothing on Done.
     */
    private var listener: OnOptionSelectedListener? = null

    override fun getHeightRatio(): Float {
        return 0.95F
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Requires the bundle written by create(); without it the dialog throws instead of showing
        // empty lists.
        arguments ?: throw IllegalArgumentException("Missing Data Bundle")
        val view = inflater.inflate(R.layout.dialog_portfolio_option, container, false)
        val bundle = arguments!!
        // Missing keys fall back to empty strings for the texts and to position 0 for the
        // selections.
        val title = bundle.getString("title", "")
        val subTitle1 = bundle.getString("subTitle1", "")
        val items1 = bundle.getStringArrayList("items1")
        val selectedPos1 = bundle.getInt("selectedPos1", 0)
        val subTitle2 = bundle.getString("subTitle2", "")
        val items2 = bundle.getStringArrayList("items2")
        val selectedPos2 = bundle.getInt("selectedPos2", 0)

        view.findViewById<TextView>(R.id.text_view_title)
            .text = title
        view.findViewById<TextView>(R.id.text_view_header_1)
            .text = subTitle1
        view.findViewById<TextView>(R.id.text_view_header_2)
            .text = subTitle2

        // A marketType of 0 or 2 gives one divider color and any other value gives the other; one
        // decoration instance serves both lists.
        val marketType = AppUtils.marketType
        val divider = DividerDecorations.DividerBuilder(activity).showLastDivider(true).showFirstDivider(false).marginStart(5).marginEnd(8).size(1)
            .color(Color.parseColor(if (marketType == 0 || marketType == 2) "#d0d0d0" else "#707070"))
            .build()
        val recyclerView1 = view.findViewById<RecyclerView>(R.id.recycler_view_1)
        val recyclerView2 = view.findViewById<RecyclerView>(R.id.recycler_view_2)
        // The !! throws if a list key is missing; create() always writes both.
        val adapter1 = OptionAdapter(items1!!, selectedPos1)
        val adapter2 = OptionAdapter(items2!!, selectedPos2)

        recyclerView1.layoutManager = LinearLayoutManager(activity)
        recyclerView1.isNestedScrollingEnabled = true
        recyclerView1.addItemDecoration(divider)
        recyclerView1.adapter = adapter1
        recyclerView2.layoutManager = LinearLayoutManager(activity)
        recyclerView2.isNestedScrollingEnabled = true
        recyclerView2.addItemDecoration(divider)
        recyclerView2.adapter = adapter2

        view.findViewById<View>(R.id.text_view_done)
            .setOnClickListener { onDoneClicked(adapter1, adapter2, it) }
        view.findViewById<View>(R.id.layout_separate_quote).visibility = View.GONE
        view.findViewById<View>(R.id.text_view_cancel)
            .setOnClickListener { onCancelClicked(it) }
        return view
    }

    private fun onDoneClicked(adapter1: OptionAdapter, adapter2: OptionAdapter, view: View) {
        // Positions are whatever each adapter holds now, or the starting ones if nothing was
        // tapped; with no listener the dialog still closes.
        listener?.onOptionSelected(adapter1.getSelectedPosition(), adapter2.getSelectedPosition())
        dismiss()
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    interface OnOptionSelectedListener {

        fun onOptionSelected(pos1: Int, pos2: Int)
    }

    /**
     * Keeps the single selected index for one list; selectedPos is not range-checked, so an
     * out-of-range start ticks no row until one is tapped.
     */
    class OptionAdapter(private val items: ArrayList<String>, private var selectedPos: Int) : RecyclerView.Adapter<OptionAdapter.OptionViewHolder>() {

        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            val selected = selectedPos == position
            val item = items[position]
            // The click handler captures the position bound here, so a tap selects exactly this
            // row.
            holder.bind(selected, item, View.OnClickListener { onItemClick(position, it) })
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_dialog_portfolio_list, parent, false)
            return OptionViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        private fun onItemClick(position: Int, view: View) {
            selectedPos = position
            // A full rebind is needed so the previously ticked row loses its tick, not just the
            // tapped row gaining one.
            notifyDataSetChanged()
        }

        fun getSelectedPosition(): Int {
            return selectedPos
        }

        class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val nameView: TextView
            private val tickView: View
            private val freeRtView: View
            private val checkView: View
            private val dragView: View

            /**
             * The row layout holds views this list doesn't use; they are hidden once per holder,
             * and the background is cleared.
             */
            init {
                nameView = itemView.findViewById(R.id.text_view_name)
                tickView = itemView.findViewById(R.id.image_view_tick)
                freeRtView = itemView.findViewById(R.id.text_view_free_rt)
                checkView = itemView.findViewById(R.id.image_view_check)
                dragView = itemView.findViewById(R.id.image_view_drag)
                freeRtView.visibility = View.GONE
                checkView.visibility = View.GONE
                dragView.visibility = View.GONE
                itemView.setBackgroundColor(Color.TRANSPARENT)
            }

            fun bind(selected: Boolean, item: String, onClickListener: View.OnClickListener) {
                // The tick's visibility and the name's selected state both follow the selection,
                // so rebinding a row resets both.
                tickView.visibility = if (selected) View.VISIBLE else View.GONE
                nameView.isSelected = selected
                nameView.text = item
                itemView.setOnClickListener(onClickListener)
            }
        }
    }

    companion object {

        fun create(title: String, subTitle1: String, items1: List<String>, selectedPos1: Int, subTitle2: String, items2: List<String>, selectedPos2: Int, callback: OnOptionSelectedListener): OptionDialogFragment {
            // Lists are copied into ArrayList because onCreateView reads them back with
            // getStringArrayList.
            val arguments = bundleOf(
                "title" to title,
                "subTitle1" to subTitle1,
                "items1" to ArrayList(items1),
                "selectedPos1" to selectedPos1,
                "subTitle2" to subTitle2,
                "items2" to ArrayList(items2),
                "selectedPos2" to selectedPos2
            )
            return OptionDialogFragment().apply {
                this.arguments = arguments
                this.listener = callback
            }
        }
    }
}
