/*
 * Fills a price label and an optional dividend header from a Stock's extras. Views are looked up
 * lazily on first access and then cached. bindPriceLabel sets the label text, shows or hides the
 * dividend header by market id and event countdown, and finishes with updateDualCounterLabel.
 * updateCloseLabel and updateDividendHeader rewrite the same views by other rules, so whichever
 * method runs last decides what is shown. Every update method returns without touching any view
 * when the stock is null.
 */
package stock.detail.view

import android.view.View
import android.widget.TextView
import com.valletro.android.dm.model.Stock
import com.valletro.dzh.R
import com.valletro.mwinner.AppUtils
import com.valletro.mwinner.util.StockCodes

class PriceLabelViewHolder(private val view: View) {

    val cnyLabel: TextView by lazy { view.findViewById<TextView>(R.id.text_view_cny_label) }
    /**
     * Nullable because the layout may lack this view; the lazy lookup runs only once, so a missing
     * view stays null and every use below checks for it.
     */
    val dividendHeader: TextView? by lazy { view.findViewById<TextView?>(R.id.text_view_dividend_history_header) }

    fun updateDualCounterLabel(stock: Stock?) {
        if (stock == null) {
            return
        }

        val dualCounterSymbol = stock.getStringExtra("dual_counter_symbol")
        // A non-empty symbol adds the trailing icon and background and keeps the symbol in the
        // tag; otherwise all three are cleared, so a rebind for a stock without a symbol does not
        // keep the previous stock's icon.
        if (!dualCounterSymbol.isNullOrEmpty()) {
            cnyLabel.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_quote_dtdc_label,
                0
            )
            cnyLabel.setBackgroundResource(R.drawable.quote_cny_label_bg)
            cnyLabel.tag = dualCounterSymbol
        } else {
            cnyLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            cnyLabel.setBackgroundResource(0)
            cnyLabel.tag = null
        }
    }

    fun updateDividendHeader(stock: Stock?) {
        if (stock == null) return

        // A missing "aa_market_id" reads as 0, so such stocks take the branch that shows the
        // header.
        val market = stock.getIntExtra("aa_market_id", 0)
        // update dividend header
        if (market == 0 || market == 4) {
            if (dividendHeader != null) {
                var dHisHeader = stock.getStringExtra("dividend_hisory_header")
                // The fallback text is used only when the extra is null; an empty string is shown
                // as it is.
                if (dHisHeader == null) {
                    dHisHeader = view.context.getString(R.string.quote_last_div)
                }
                dividendHeader!!.setText(dHisHeader)
            }
            if (dividendHeader != null) {
                dividendHeader!!.visibility = View.VISIBLE
            }
        } else {
            if (dividendHeader != null) {
                dividendHeader!!.visibility = View.GONE
            }
        }
    }

    fun bindPriceLabel(stock: Stock?) {
        if (stock == null) return

        val currencyString =
            AppUtils.getCurrencyName(view.context, stock.getStringExtra("currency"))
        // Market status "DC", in any case, selects the closing-price text and anything else
        // selects the last-price text; either way the currency name follows in parentheses.
        val labelString = if ("DC".equals(
                stock.getStringExtra("market_status"),
                ignoreCase = true
            )
        ) {
            "${view.context.getString(R.string.closing_price)}($currencyString)"
        } else {
            "${view.context.getString(R.string.quote_last)}($currencyString)"
        }
        cnyLabel.text = labelString

        val market = stock.getIntExtra("aa_market_id", 0)
        // update dividend header
        if (market == 0 || market == 4) {
            // The header is made visible first and may be hidden again below. For example, market
            // 0, no countdown and a code that isChinaStock accepts leaves the header GONE with
            // empty text, while a non-China code shows the quote_last_div text.
            var eventCountdown = stock.getStringExtra("event_countdown")
            if (dividendHeader != null) {
                dividendHeader!!.visibility = View.VISIBLE
            }
            if (dividendHeader != null) {
                if (eventCountdown.isNullOrEmpty()) {
                    if (StockCodes.isChinaStock(stock.getStringExtra("code"))) {
                        if (dividendHeader != null) {
                            dividendHeader!!.visibility =
                                View.GONE
                        }
                        eventCountdown = ""
                    } else {
                        eventCountdown = view.context.getString(R.string.quote_last_div)
                    }
                }
                dividendHeader!!.text = eventCountdown
            }
        } else {
            if (dividendHeader != null) {
                dividendHeader!!.visibility = View.GONE
            }
        }
        // Runs last, so the dual-counter icon, background and tag are applied on top of the label
        // text set above.
        updateDualCounterLabel(stock)
    }

    fun updateCloseLabel(stock: Stock?) {
        if (stock == null) return

        val currencyString =
            AppUtils.getCurrencyName(view.context, stock.getStringExtra("currency"))
        // Unlike bindPriceLabel, the choice depends on "nominal_type" being "C", in any case, not
        // on the market status.
        val labelString =
            if ("C".equals(stock.getStringExtra("nominal_type"), ignoreCase = true)) {
                "${view.context.getString(R.string.closing_price)}($currencyString)"
            } else {
                "${view.context.getString(R.string.quote_last)}($currencyString)"
            }
        cnyLabel.text = labelString
    }

    /**
     * The same listener goes to both views; the header gets it only when the layout has one.
     */
    fun setOnClickListener(listener: View.OnClickListener) {
        cnyLabel.setOnClickListener(listener)
        dividendHeader?.setOnClickListener(listener)
    }
}
