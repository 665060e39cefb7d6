/*
 * Shows a list of IPO rows in a RecyclerView, with a header row holding a push-notification switch
 * above them, and forwards user taps to an optional listener. Each row reads its fields from
 * string-keyed extras on an IPO object. It picks offer-price or listing-price wording from the
 * application close date, then renders a GM section in one of four states. Those states are no GM
 * data, outside the GM date, GM date and pending (live PH/FU quotes looked up in gmQuoteData), and
 * GM date but not pending (today's time window). Shared mutable state is pushEnabled, flipped by
 * the header switch, and setting, rewritten and persisted when a GM quote panel is tapped.
 */
package app.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.LogonConfig
import app.theme.ThemeResourceSets
import com.valletro.android.dm.model.IPO
import com.valletro.android.dm.model.Stock
import com.valletro.dzh.R
import com.valletro.mwinner.AppConstants
import com.valletro.mwinner.AppUtils
import com.valletro.mwinner.PreferenceStore
import com.valletro.mwinner.model.Setting
import com.valletro.mwinner.util.GmTimeChecks
import com.valletro.mwinner.util.fromHtml
import com.valletro.mwinner.util.parseDateTime
import com.kyleduo.switchbutton.SwitchButton
import java.util.Date

/**
 * The data list is kept as-is, so the adapter sees later changes to that list. gmQuoteData is
 * keyed as "name.stockCode", and each listener callback is skipped when listener is null.
 */
class IpoListAdapter2(
    data: List<IPO>,
    var pushEnabled: Boolean,
    private val gmQuoteData: Map<String, Stock>,
    private val setting: Setting,
    private val listener: OnActionListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Plain assignment, so no copy is made here.
     */
    private val items = data

    /**
     * onPushChanged comes from the header switch. onDetailClick comes from the industry text and
     * onOfferClick from the entry-fee label. onGmClick comes from the code text and from both GM
     * quote panels.
     */
    interface OnActionListener {
        fun onPushChanged(enabled: Boolean)
        fun onDetailClick(ipo: IPO)
        fun onOfferClick(ipo: IPO)
        fun onGmClick(ipo: IPO)
    }

    /**
     * An empty list gives no rows at all, not a lone header. Otherwise one extra slot holds the
     * header; for example, 3 IPOs give 4 rows.
     */
    override fun getItemCount(): Int = if (items.isEmpty()) 0 else items.size + 1

    /**
     * Only position 0 is the header, so bindItem reads items[position - 1].
     */
    override fun getItemViewType(position: Int): Int = if (position == 0) TYPE_HEADER else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_ipo_v2_header, parent, false)
            HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_ipo_2, parent, false)
            ItemViewHolder(view)
        }
    }

    /**
     * The casts hold because onCreateViewHolder built the holder from the same view type, which
     * getItemViewType derives only from position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_HEADER) {
            bindHeader(holder as HeaderViewHolder, position)
        } else {
            bindItem(holder as ItemViewHolder, position)
        }
    }

    /**
     * The position argument is not used here. The listener is reattached on every bind and reads
     * the switch after the click has toggled it, so pushEnabled follows the switch. Setting
     * isChecked above only restores the state and does not trigger this click callback.
     */
    private fun bindHeader(holder: HeaderViewHolder, position: Int) {
        holder.switchPush.isChecked = pushEnabled
        holder.switchPush.setOnClickListener {
            pushEnabled = holder.switchPush.isChecked
            listener?.onPushChanged(pushEnabled)
        }
    }

    private fun bindItem(holder: ItemViewHolder, position: Int) {
        // Shift by one to skip the header at position 0.
        val ipo = items[position - 1]

        holder.desp.text = ipo.getStringExtra("name") ?: ""
        // A missing code is formatted as 0.
        holder.code.text = AppUtils.formatWithDigits(ipo.getIntExtra("code", 0).toDouble(), 5, false, 0)
        holder.currency.text = AppUtils.getCurrencyName(
            holder.currency.context,
            ipo.getStringExtra("trade_currency")
        )
        // The key is spelled "inductry_name" in the data. An absent or empty value falls back to
        // R.string.nan.
        holder.industry.text = ipo.getStringExtra("inductry_name") ?: ""
        if (holder.industry.text.toString().isEmpty()) {
            holder.industry.setText(R.string.nan)
        }

        val applicationEndDateStr = ipo.getStringExtra("application_close_date") ?: ""
        holder.applicationEndDate.text = applicationEndDateStr
        // An empty or unparseable string gives null. That case, like a date not after now, takes
        // the listing-price branch and hides the close-date group.
        val parsedDate = applicationEndDateStr.parseDateTime("yyyy/MM/dd")
        if (parsedDate != null && parsedDate.isAfterNow) {
            holder.groupApplicationEndDate.visibility = View.VISIBLE
            holder.offerPrice.text = ipo.getStringExtra("offer_price") ?: ""
            holder.offerPriceLabel.setText(R.string.ipo_offer_price)
        } else {
            holder.groupApplicationEndDate.visibility = View.GONE
            holder.offerPriceLabel.setText(R.string.gm_listing_price)
            holder.offerPrice.text = ipo.getStringExtra("listing_price") ?: ""
        }

        holder.industry.setOnClickListener { view ->
            listener?.onDetailClick(ipo)
        }

        // hasExtra separates an absent lot size, shown as R.string.nan, from a real value.
        if (ipo.hasExtra("lotsize")) {
            holder.lotSize.text = ipo.getLongExtra("lotsize", 0L).toString()
        } else {
            holder.lotSize.setText(R.string.nan)
        }

        // The icon is chosen per marketType and set as the end-side drawable of the label.
        val calculatorIconRes = ThemeResourceSets.calculatorIcons[AppUtils.marketType]
        holder.entryFeeLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, calculatorIconRes, 0)

        val entryFeeHkd = ipo.getFloatExtra("entry_fee", 0f)
        // A missing entry_fee reads as 0, so the fee is shown whenever offer_price exists, is not
        // "N/A" and the fee is not NaN.
        if (!ipo.hasExtra("offer_price") || "N/A" == ipo.getStringExtra("offer_price") || entryFeeHkd.isNaN()) {
            holder.entryFee.setText(R.string.nan)
        } else {
            holder.entryFee.text = StringBuilder().apply {
                append("$")
                append(AppUtils.formatWithDigits(entryFeeHkd.toDouble(), -1, true, 0))
            }
        }

        holder.entryFeeLabel.setOnClickListener { view ->
            listener?.onOfferClick(ipo)
        }

        // listed_date is read as epoch milliseconds, so a missing key formats Date(0).
        holder.listDate.text = LogonConfig.dateSlashFormat.format(Date(ipo.getLongExtra("listed_date", 0L)))

        // The unchecked cast gives null when the IPO carries no gm_data.
        val gmItems = ipo.getSerializableExtra("gm_data") as List<IPO.GMData>?
        if (gmItems == null || gmItems.isEmpty()) {
            holder.code.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            holder.code.setTextColor(holder.desp.textColors)
            holder.code.setOnClickListener(null)
            holder.gmToday.visibility = View.GONE
            holder.setGmVisibility(View.GONE)
            holder.gmTradeDate.visibility = View.VISIBLE

            val code = ipo.getIntExtra("code", 0)
            // For example, code 8123 always gets the not-applicable text, as does an IPO with no
            // usable offer price. All other codes get the not-supported-by-provider text.
            if ((code in 8000..8999) || !ipo.hasExtra("offer_price") || "N/A" == ipo.getStringExtra("offer_price")) {
                holder.gmTradeDate.setText(R.string.gm_not_applicable)
            } else {
                holder.gmTradeDate.setText(R.string.gm_not_support_by_provider)
            }
            // This clears the tinted background the not-pending GM branch may have set on this
            // recycled view.
            holder.gmTradeDate.background = null
            return
        }

        // Only the first GM entry drives the date and time checks. The pending branch below then
        // scans every entry for providers.
        val item =gmItems[0]
        if (!GmTimeChecks.isGmDate(item)) {
            holder.code.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            holder.code.setTextColor(holder.desp.textColors) /* color list */
            holder.code.setOnClickListener(null)
            holder.gmToday.visibility = View.GONE
            holder.gmTradeDate.visibility = View.VISIBLE
            holder.gmTradeDate.background = null
            // The text is the whole gmStartTime, a dash, then the token after the first space of
            // gmEndTime. For example, start "A B" and end "C D" give "A B-D".
            holder.gmTradeDate.text = java.lang.String.format(
                "%s-%s",
                item.gmStartTime,
                item.gmEndTime.split(" ")[1]
            )
            holder.setGmVisibility(View.GONE)
            return
        }

        // On a GM date the code text gains an arrow, takes the industry text's colours and opens
        // the GM view when tapped.
        holder.gmToday.visibility = View.VISIBLE
        holder.code.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gm_alt_broker_btn_arrow, 0)
        holder.code.setTextColor(holder.industry.textColors) /*colour list*/
        holder.code.setOnClickListener { view ->
            listener?.onGmClick(ipo)
        }

        // A later entry with the same stockCode overwrites an earlier one. The isShow flags
        // separate a provider that is absent from gm_data (not-supported message) from one that is
        // listed but has no quote in gmQuoteData (NO_VALUE placeholders).
        if (GmTimeChecks.isGmPending(item)) {
            holder.gmTradeDate.visibility = View.GONE
            holder.setGmVisibility(View.VISIBLE)
            var isShowPh = false
            var isShowFu = false
            var phStock: Stock? = null
            var fuStock: Stock? = null
            for (gmItem in gmItems) {
                if (gmItem.stockCode == "PH") {
                    phStock = gmQuoteData["${gmItem.name}.${gmItem.stockCode}"]
                    isShowPh = true
                } else if (gmItem.stockCode == "FU") {
                    fuStock = gmQuoteData["${gmItem.name}.${gmItem.stockCode}"]
                    isShowFu = true
                }
            }
            if (!isShowPh) {
                holder.gmNotSupportMsg1.visibility = View.VISIBLE
                // A missing provider gets the neutral tint at 0.09 alpha, with its price and
                // change views hidden.
                holder.gmDataBg1.backgroundTintList = ColorStateList.valueOf(
                    ThemeResourceSets.blackWhiteColors[AppUtils.marketType]
                )
                holder.gmDataBg1.alpha = 0.09f
                holder.gmLast1.visibility = View.GONE
                holder.gmChange1.visibility = View.GONE
            } else {
                holder.gmNotSupportMsg1.visibility = View.GONE
                holder.gmLast1.visibility = View.VISIBLE
                holder.gmChange1.visibility = View.VISIBLE
                if (phStock == null) {
                    holder.bindGmNoData(holder.gmDataBg1, holder.gmLast1, holder.gmChange1)
                } else {
                    holder.bindGmStock(holder.gmDataBg1, holder.gmLast1, holder.gmChange1, phStock)
                }
            }
            if (!isShowFu) {
                holder.gmNotSupportMsg2.visibility = View.VISIBLE
                holder.gmDataBg2.backgroundTintList = ColorStateList.valueOf(
                    ThemeResourceSets.blackWhiteColors[AppUtils.marketType]
                )
                holder.gmDataBg2.alpha = 0.09f
                holder.gmLast2.visibility = View.GONE
                holder.gmChange2.visibility = View.GONE
            } else {
                holder.gmNotSupportMsg2.visibility = View.GONE
                holder.gmLast2.visibility = View.VISIBLE
                holder.gmChange2.visibility = View.VISIBLE
                if (fuStock == null) {
                    holder.bindGmNoData(holder.gmDataBg2, holder.gmLast2, holder.gmChange2)
                } else {
                    holder.bindGmStock(holder.gmDataBg2, holder.gmLast2, holder.gmChange2, fuStock)
                }
            }
            // The chosen provider code is stored in the shared setting and saved before onGmClick
            // runs, so the listener is called after the choice is persisted.
            if (isShowPh) {
                holder.gmDataBg1.setOnClickListener {
                    setting.putExtra("grey_market_data_provider", "PH")
                    PreferenceStore.saveGreyMarketDataProvider(it.context, setting)
                    listener?.onGmClick(ipo)
                }
            } else {
                // Clearing the listener stops a recycled panel from keeping a provider choice from
                // an earlier row.
                holder.gmDataBg1.setOnClickListener(null)
            }
            if (isShowFu) {
                holder.gmDataBg2.setOnClickListener {
                    setting.putExtra("grey_market_data_provider", "FU")
                    PreferenceStore.saveGreyMarketDataProvider(it.context, setting)
                    listener?.onGmClick(ipo)
                }
            } else {
                holder.gmDataBg2.setOnClickListener(null)
            }
        } else {
            holder.setGmVisibility(View.GONE)
            holder.gmTradeDate.visibility = View.VISIBLE
            // Not pending: the trade-date view shows today's window on a tinted rounded
            // background.
            val drawable: Drawable = ContextCompat.getDrawable(holder.gmTradeDate.context, R.drawable.rounded_bg)!!
            // marketType 0 and 2 share one tint, and every other value gets the second one.
            val color = when (AppUtils.marketType) {
                0, 2 -> {
                    "#0C000000"
                }
                else -> {
                    "#0Cf7f7f7"
                }
            }
            DrawableCompat.setTint(drawable, Color.parseColor(color))
            holder.gmTradeDate.background = drawable

            // Both times use the token after the first space, so only the time-of-day parts are
            // shown.
            holder.gmTradeDate.text = holder.gmTradeDate.context.getString(R.string.ipo_today_time,
                item.gmStartTime.split(" ")[1], item.gmEndTime.split(" ")[1])
        }
    }

    /**
     * The switch is looked up once, on first access, and cached by lazy.
     */
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val switchPush: SwitchButton by lazy { itemView.findViewById(R.id.switch_push) }
    }

    /**
     * Every view is found lazily on first use and cached, so lookups happen once per holder, not
     * on each bind.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val desp: TextView by lazy { itemView.findViewById(R.id.text_view_desp) }
        val gmToday: View by lazy { itemView.findViewById(R.id.text_view_gm_today) }
        val code: TextView by lazy { itemView.findViewById(R.id.text_view_code) }
        val industry: TextView by lazy { itemView.findViewById(R.id.text_view_industry) }
        val offerPriceLabel: TextView by lazy { itemView.findViewById(R.id.text_view_offer_price_label) }
        val offerPrice: TextView by lazy { itemView.findViewById(R.id.text_view_offer_price) }
        val currency: TextView by lazy { itemView.findViewById(R.id.text_view_currency) }
        val applicationEndDate: TextView by lazy { itemView.findViewById(R.id.text_view_application_end_date) }
        val lotSize: TextView by lazy { itemView.findViewById(R.id.text_view_lot_size) }
        val entryFeeLabel: TextView by lazy { itemView.findViewById(R.id.text_view_entry_fee_label) }
        val entryFee: TextView by lazy { itemView.findViewById(R.id.text_view_entry_fee) }
        val listDate: TextView by lazy { itemView.findViewById(R.id.text_view_list_date) }
        val gmDataBg1: View by lazy { itemView.findViewById(R.id.view_gm_data_bg_1) }
        val gmDataBg2: View by lazy { itemView.findViewById(R.id.view_gm_data_bg_2) }
        val gmNotSupportMsg1: View by lazy { itemView.findViewById(R.id.text_view_gm_not_support_msg_1) }
        val gmNotSupportMsg2: View by lazy { itemView.findViewById(R.id.text_view_gm_not_support_msg_2) }
        val gmLast1: TextView by lazy { itemView.findViewById(R.id.text_view_gm_last_1) }
        val gmLast2: TextView by lazy { itemView.findViewById(R.id.text_view_gm_last_2) }
        val gmChange1: TextView by lazy { itemView.findViewById(R.id.text_view_gm_change_1) }
        val gmChange2: TextView by lazy { itemView.findViewById(R.id.text_view_gm_change_2) }
        val gmTradeDate: TextView by lazy { itemView.findViewById(R.id.text_view_gm_trade_date) }
        val groupApplicationEndDate: Group by lazy { itemView.findViewById(R.id.group_application_end_date) }

        @Suppress("UNUSED_VARIABLE")
        val gmProvider1 by lazy { itemView.findViewById<TextView>(R.id.text_view_gm_provider_1) }

        @Suppress("UNUSED_VARIABLE")
        val gmProvider2 by lazy { itemView.findViewById<TextView>(R.id.text_view_gm_provider_2) }

        /**
         * This applies one visibility to every view of both quote panels, including the provider
         * labels.
         */
        fun setGmVisibility(visibility: Int) {
            setRowVisibility(1, visibility)
            setRowVisibility(2, visibility)
        }

        /**
         * This fills a quote panel with NO_VALUE placeholders, colours the text as an unchanged
         * value and gives the background the neutral tint.
         */
        fun bindGmNoData(bgView: View, lastView: TextView, changeView: TextView) {
            lastView.text = Html.fromHtml(AppConstants.NO_VALUE)
            // This produces NO_VALUE followed by NO_VALUE in parentheses.
            val noValue = AppConstants.NO_VALUE.toString() + " (" + AppConstants.NO_VALUE + ")"
            changeView.text = Html.fromHtml(noValue)
            AppUtils.setChangeTextColor(lastView.resources, lastView, 0.0f)
            AppUtils.setChangeTextColor(changeView.resources, changeView, 0.0f)
            bgView.background.setTint(ThemeResourceSets.blackWhiteColors[AppUtils.marketType])
            bgView.alpha = 0.09f
        }

        /**
         * Any row other than 1 or 2 is ignored.
         */
        fun setRowVisibility(row: Int, visibility: Int) {
            when (row) {
                1 -> {
                    gmDataBg1.visibility = visibility
                    gmChange1.visibility = visibility
                    gmLast1.visibility = visibility
                    gmNotSupportMsg1.visibility = visibility
                    gmProvider1.visibility = visibility
                }
                2 -> {
                    gmDataBg2.visibility = visibility
                    gmChange2.visibility = visibility
                    gmLast2.visibility = visibility
                    gmNotSupportMsg2.visibility = visibility
                    gmProvider2.visibility = visibility
                }
            }
        }

        /**
         * Last price and change are rendered from HTML. The percent is taken as an absolute value,
         * so only the change part carries a sign, for example "change (pct%)".
         */
        fun bindGmStock(bgView: View, lastView: TextView, changeView: TextView, stock: Stock) {
            val last = AppUtils.formatStockValue(stock, "last", -1, false)
            lastView.text = last.fromHtml()
            val changeStr = "${AppUtils.formatStockFieldFull(
                stock,
                "change",
                -1,
                true,
                true,
                true,
                true,
                false,
                AppConstants.NO_VALUE
            )} (${AppUtils.formatSigned(
                java.lang.Math.abs(stock.getFloatExtra("pct_change", 0.0f)).toDouble(),
                false,
                2
            )}%)"
            changeView.setText(changeStr.fromHtml())
            // A missing change reads as 0, which takes the neutral tint branch below.
            val change = stock.getFloatExtra("change", 0.0f)
            AppUtils.setChangeTextColor(lastView.resources, lastView, change)
            AppUtils.setChangeTextColor(changeView.resources, changeView, change)
            val isColorSignPositive = AppUtils.isColorSignPositive()
            // A positive change takes the up colour and a negative change the down colour, both at
            // 0.15 alpha. isColorSignPositive swaps which of those palettes is used, and zero
            // stays neutral at 0.09 alpha.
            when {
                change > 0 -> {
                    bgView.background.setTint(if (isColorSignPositive) ThemeResourceSets.upGreenColors[AppUtils.marketType]
                    else ThemeResourceSets.downRedColors[AppUtils.marketType])
                    bgView.alpha = 0.15f
                }
                change < 0 -> {
                    bgView.background.setTint(if (isColorSignPositive) ThemeResourceSets.downRedColors[AppUtils.marketType]
                    else ThemeResourceSets.upGreenColors[AppUtils.marketType])
                    bgView.alpha = 0.15f
                }
                else -> {
                    bgView.background.setTint(ThemeResourceSets.blackWhiteColors[AppUtils.marketType])
                    bgView.alpha = 0.09f
                }
            }
        }
    }

    /**
     * These two values are only compared with each other in getItemViewType and
     * onCreateViewHolder.
     */
    companion object {
        private const val TYPE_HEADER = 1
        private const val TYPE_ITEM = 0
    }
}
