/*
 * Fills a stock detail header: code, description, country flag, connect flag, per-market flags,
 * the 52-week high/low badge and the IPO marker, all from a Stock's extras. bindStockDetail serves
 * general stocks: fullUpdate gates the code, description and every flag, and the market flags come
 * from parcelable underlying stocks. bindHkStockDetail always rewrites the description and flags,
 * takes the market flags from a list of symbol strings and gates only the code text. Both color
 * the badge with AppUtils.colorSign and use AppUtils.marketType as an index into ThemeResourceSets
 * arrays. Views are looked up lazily once and then cached.
 */
package stock.detail.view

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.theme.ThemeResourceSets
import com.valletro.android.dm.model.Stock
import com.valletro.dzh.R
import com.valletro.mwinner.AppUtils
import com.valletro.mwinner.util.StockCodes

class StockDetailViewHolder(private val view: View) {

    val buttonAddPanel: View by lazy { view.findViewById<View>(R.id.button_add_panel) }
    val countryFlag: AppCompatImageView by lazy { view.findViewById<AppCompatImageView>(R.id.image_view_country_flag) }
    val flagConnect: AppCompatImageView by lazy { view.findViewById<AppCompatImageView>(R.id.image_view_flag_connect) }
    val flagHk: AppCompatImageView by lazy { view.findViewById<AppCompatImageView>(R.id.image_view_flag_hk) }
    val flagCn: AppCompatImageView by lazy { view.findViewById<AppCompatImageView>(R.id.image_view_flag_cn) }
    val flagUs: AppCompatImageView by lazy { view.findViewById<AppCompatImageView>(R.id.image_view_flag_us) }
    val desp: AppCompatTextView by lazy { view.findViewById<AppCompatTextView>(R.id.text_view_desp) }
    val text52Weeks: AppCompatTextView by lazy { view.findViewById<AppCompatTextView>(R.id.text_view_52_weeks) }
    val ipo: View by lazy { view.findViewById<View>(R.id.text_view_ipo) }
    val input: AppCompatTextView by lazy { view.findViewById<AppCompatTextView>(R.id.text_view_input) }

    fun bindStockDetail(stock: Stock?, fullUpdate: Boolean) {
        if (stock == null) return

        // The string extra wins; without one, the int extra is turned into a code by completeCode,
        // and a missing int gives it "0".
        val code = stock.getStringExtra("code")
            ?: StockCodes.completeCode(stock.getIntExtra("code", 0).toString())
        // The market is read only inside the fullUpdate branch, so partial updates leave every
        // flag unchanged.
        val marketType = StockCodes.getMarket(code)
        if (fullUpdate) {
            input.text = StockCodes.removeMarketSuffix(code)

            // A non-empty "desp_2" is preferred; otherwise "desp" is shown, which may itself be
            // null.
            val desp2 = stock.getStringExtra("desp_2")
            this.desp.text =
                if (desp2.isNullOrEmpty()) stock.getStringExtra("desp") else stock.getStringExtra("desp_2")

            // update country flag icon here
            if (marketType == StockCodes.Market.SZ || marketType == StockCodes.Market.SH) {
                // SZ and SH get the CN flag, US gets the US flag, and every other market,
                // including one getMarket cannot match, falls through to the HK flag.
                countryFlag.setImageResource(R.drawable.ic_flag_cn)
            } else if (marketType == StockCodes.Market.US) {
                countryFlag.setImageResource(R.drawable.ic_flag_us)
            } else {
                countryFlag.setImageResource(R.drawable.ic_flag_hk)
            }

            // connect flag is shown when the stock is outbound eligible
            flagConnect.visibility =
                if (
                    "y".equals(
                        stock.getStringExtra("outbound_eligible"),
                        ignoreCase = true
                    ) ||
                    "y".equals(
                        stock.getStringExtra("outbound_eligible_szhk"),
                        ignoreCase = true
                    )
                ) {
                    // Visible when either outbound extra equals "y" in any case; a missing extra
                    // counts as not eligible.
                    View.VISIBLE
                } else {
                    View.GONE
                }

            val underlyingStocks = stock.getParcelableArrayListExtra<Stock>("underlying_stocks")

            // flags of the underlying stocks' markets
            flagHk.visibility = View.GONE
            // All three flags are hidden before the loop, so only markets present in this bind
            // show. When several underlying stocks share a market, the last one's code ends up in
            // that flag's tag, and any code that is neither SZ, SH nor US lights the HK flag.
            flagCn.visibility = View.GONE
            flagUs.visibility = View.GONE
            if (underlyingStocks != null) {
                for (s in underlyingStocks) {
                    val valueCode = s.getStringExtra("code")
                    val market = StockCodes.getMarket(valueCode)
                    if (market == StockCodes.Market.SZ || market == StockCodes.Market.SH) {
                        flagCn.tag = valueCode
                        flagCn.visibility = View.VISIBLE
                    } else if (market == StockCodes.Market.US) {
                        flagUs.tag = valueCode
                        flagUs.visibility = View.VISIBLE
                    } else {
                        flagHk.tag = valueCode
                        flagHk.visibility = View.VISIBLE
                    }
                }
            }
        }

        // Enabled on every bind, including partial updates.
        buttonAddPanel.isEnabled = true

        // A missing change reads as 0; zero and NaN skip the badge and IPO logic, hiding the badge
        // and leaving the IPO view as it was.
        val change = stock.getFloatExtra("change", 0f)

        if (!java.lang.Float.isNaN(change) && change != 0f) {
            // The indicator int is mapped to a string resource id, which setText uses below.
            val highLowIndicator = AppUtils.getHighLowStringRes(
                stock.getIntExtra(
                    "high_low_indicator",
                    0
                )
            )
            // A positive indicator gets green styling when colorSign is 1 and red otherwise; a
            // negative one gets the reverse. For example, indicator 1 with colorSign 1 is green,
            // and indicator -1 with colorSign 1 is red. AppUtils.marketType must be a valid index
            // into each array.
            if (stock.getIntExtra("high_low_indicator", 0) > 0) {
                if (AppUtils.colorSign == 1) {
                    text52Weeks.setBackgroundResource(
                        ThemeResourceSets.mixWatchlistHighLowGreenBgs[AppUtils.marketType]
                    )
                    text52Weeks.setTextColor(
                        ThemeResourceSets.highLowGreenTextColors[AppUtils.marketType]
                    )
                } else {
                    text52Weeks.setBackgroundResource(
                        ThemeResourceSets.mixWatchlistHighLowRedBgs[AppUtils.marketType]
                    )
                    text52Weeks.setTextColor(
                        ThemeResourceSets.highLowRedTextColors[AppUtils.marketType]
                    )
                }
                text52Weeks.setText(highLowIndicator)
                text52Weeks.visibility = View.VISIBLE
            } else if (stock.getIntExtra("high_low_indicator", 0) < 0) {
                if (AppUtils.colorSign == 1) {
                    text52Weeks.setBackgroundResource(
                        ThemeResourceSets.mixWatchlistHighLowRedBgs[AppUtils.marketType]
                    )
                    text52Weeks.setTextColor(
                        ThemeResourceSets.highLowRedTextColors[AppUtils.marketType]
                    )
                } else {
                    text52Weeks.setBackgroundResource(
                        ThemeResourceSets.mixWatchlistHighLowGreenBgs[AppUtils.marketType]
                    )
                    text52Weeks.setTextColor(
                        ThemeResourceSets.highLowGreenTextColors[AppUtils.marketType]
                    )
                }
                text52Weeks.setText(highLowIndicator)
                text52Weeks.visibility = View.VISIBLE
            } else {
                // A zero indicator clears the background and text as well as hiding the badge.
                text52Weeks.setBackgroundResource(0)
                text52Weeks.text = ""
                text52Weeks.visibility = View.GONE
            }
            // The IPO view is updated only when change is a non-zero number.
            ipo.visibility =
                if (stock.getBooleanExtra("is_ipo", false)) View.VISIBLE else View.GONE
        } else {
            text52Weeks.visibility = View.GONE
        }
    }

    fun bindHkStockDetail(stock: Stock?, fullUpdate: Boolean) {
        if (stock == null) {
            return
        }

        // The code is derived the same way as in bindStockDetail, but only its display depends on
        // fullUpdate.
        val code = stock.getStringExtra("code")
            ?: StockCodes.completeCode(stock.getIntExtra("code", 0).toString())
        if (fullUpdate) {
            this.input.text = StockCodes.removeMarketSuffix(code)
        }

        // Unlike bindStockDetail, the description and flags below are rewritten on every call,
        // whatever fullUpdate is.
        val desp2 = stock.getStringExtra("desp_2")
        this.desp.text =
            if (desp2.isNullOrEmpty()) stock.getStringExtra("desp") else stock.getStringExtra("desp_2")

        // update country flag icon here
        countryFlag.setImageResource(R.drawable.ic_flag_hk)

        // connect flag is shown when the stock is outbound eligible
        flagConnect.visibility =
            if (
                "y".equals(
                    stock.getStringExtra("outbound_eligible"),
                    ignoreCase = true
                ) ||
                "y".equals(
                    stock.getStringExtra("outbound_eligible_szhk"),
                    ignoreCase = true
                )
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }

        // Plain symbol strings rather than parcelable stocks are read here.
        val underlyingStocks = stock.getStringArrayListExtra("symbols_in_other_exchanges")

        // flags of the same stock listed in other markets
        flagHk.visibility = View.GONE
        flagCn.visibility = View.GONE
        flagUs.visibility = View.GONE
        if (underlyingStocks != null) {
            for (s in underlyingStocks) {
                // Symbols in any market besides SZ, SH and US are skipped, so flagHk stays hidden
                // here, whereas bindStockDetail shows it for such markets.
                when (StockCodes.getMarket(s)) {
                    StockCodes.Market.SZ, StockCodes.Market.SH -> {
                        flagCn.tag = s
                        flagCn.visibility = View.VISIBLE
                    }
                    StockCodes.Market.US -> {
                        flagUs.tag = s
                        flagUs.visibility = View.VISIBLE
                    }
                    else -> {
                        // Do nothing
                    }
                }
            }
        }

        buttonAddPanel.isEnabled = true

        val change = stock.getFloatExtra("change", 0f)

        if (!java.lang.Float.isNaN(change) && change != 0f) {
            // The badge text comes from getHighLowIndicator on the whole stock instead of the
            // resource lookup used in bindStockDetail.
            val highLowIndicator = AppUtils.getHighLowIndicator(stock)
            // Same color rule as in bindStockDetail: positive with colorSign 1 is green, negative
            // with colorSign 1 is red, and the colors swap for any other colorSign.
            if (stock.getIntExtra("high_low_indicator", 0) > 0) {
                if (AppUtils.colorSign == 1) {
                    text52Weeks.setBackgroundResource(
                        ThemeResourceSets.mixWatchlistHighLowGreenBgs[AppUtils.marketType]
                    )
                    text52Weeks.setTextColor(
                        ThemeResourceSets.highLowGreenTextColors[AppUtils.marketType]
                    )
                } else {
                    text52Weeks.setBackgroundResource(
                        ThemeResourceSets.mixWatchlistHighLowRedBgs[AppUtils.marketType]
                    )
                    text52Weeks.setTextColor(
                        ThemeResourceSets.highLowRedTextColors[AppUtils.marketType]
                    )
                }
                text52Weeks.setText(highLowIndicator)
                text52Weeks.visibility = View.VISIBLE
            } else if (stock.getIntExtra("high_low_indicator", 0) < 0) {
                if (AppUtils.colorSign == 1) {
                    text52Weeks.setBackgroundResource(
                        ThemeResourceSets.mixWatchlistHighLowRedBgs[AppUtils.marketType]
                    )
                    text52Weeks.setTextColor(
                        ThemeResourceSets.highLowRedTextColors[AppUtils.marketType]
                    )
                } else {
                    text52Weeks.setBackgroundResource(
                        ThemeResourceSets.mixWatchlistHighLowGreenBgs[AppUtils.marketType]
                    )
                    text52Weeks.setTextColor(
                        ThemeResourceSets.highLowGreenTextColors[AppUtils.marketType]
                    )
                }
                text52Weeks.setText(highLowIndicator)
                text52Weeks.visibility = View.VISIBLE
            } else {
                text52Weeks.setBackgroundResource(0)
                text52Weeks.text = ""
                text52Weeks.visibility = View.GONE
            }
            // As in bindStockDetail, the IPO view changes only when change is a non-zero number.
            ipo.visibility =
                if (stock.getBooleanExtra("is_ipo", false)) View.VISIBLE else View.GONE
        } else {
            text52Weeks.visibility = View.GONE
        }
    }

    /**
     * One listener serves all six views, so it must tell them apart by view; the flag tags set
     * during binding hold the matching codes.
     */
    fun setOnClickListener(listener: View.OnClickListener) {
        buttonAddPanel.setOnClickListener(listener)
        flagConnect.setOnClickListener(listener)
        flagHk.setOnClickListener(listener)
        flagCn.setOnClickListener(listener)
        flagUs.setOnClickListener(listener)
        input.setOnClickListener(listener)
    }
}
