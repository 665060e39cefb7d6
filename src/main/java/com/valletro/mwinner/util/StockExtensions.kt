/*
 * Extension functions on Stock that derive price change and fund or ETF metrics from a TextTable
 * quote and store them as extras under string keys. applyPriceChange works from the table's last
 * and previous-close fields, while computeChangeFromLast recomputes the same "change" and
 * "pct_change" keys from "last" and "prev_close" extras already on the stock. applyFundMetrics and
 * applyHkEtfMetrics both read the "last" extra, so it has to be stored before they run. Exchange
 * rates and issuers are fetched from Koin's GlobalContext, which must already be started. NaN
 * marks a metric that cannot be computed.
 */
@file:JvmName("StockExtensions")

package com.valletro.mwinner.util

import com.valletro.android.dm.model.Stock
import app.common.LogonConfig
import app.common.Util
import app.dto.TextTable
import java.math.BigDecimal
import java.math.RoundingMode
import org.koin.core.context.GlobalContext
import convert.CountParser
import provider.ExchangeRateProvider
import provider.IssuerProvider

fun Stock.applyPriceChange(jsonStock: TextTable) {
    // True only when the stock is not flagged is_delay and the delay flag parses to zero or less;
    // then real-time last and previous close are used, otherwise the delayed fields are.
    val isMarketClose = !getBooleanExtra("is_delay", false) &&
            CountParser.parseInt(jsonStock.getDelayFlag()) <= 0
    val last = if (!isMarketClose)
        // Unparsable or missing text becomes null here, which skips the direct change calculation
        // and falls through to the IPO or NaN path.
        jsonStock.getDelayedLast()?.toBigDecimalOrNull()
    else
        jsonStock.getLast()?.toBigDecimalOrNull()
    val compare = if (!isMarketClose)
        jsonStock.getDelayedPrevClose()?.toBigDecimalOrNull()
    else jsonStock.getPrevClose()?.toBigDecimalOrNull()

    // Compute change from previous close if possible
    if (last != null && compare != null && last > BigDecimal.ZERO && compare > BigDecimal.ZERO) {
        val change = last.subtract(compare)
        // Example: last 105 and compare 100 give change 5, then 5 / 100 = 0.05 at scale 10, times
        // 100 = 5, stored as 5f.
        val pct = change.divide(compare, 10, RoundingMode.HALF_UP).multiply(BigDecimal(100))
        putExtra("change", change.toFloat())
        putExtra("pct_change", pct.toFloat())
        // Returning here keeps the IPO and NaN branches below from overwriting the computed pair.
        return
    }

    // IPO fallback for a stock without a usable previous close: change is measured against the
    // offer price instead.
    if (getBooleanExtra("is_ipo", false)) {
        val offerStr = jsonStock.getIpoOfferPrice()
        if (!offerStr.isNullOrEmpty()) {
            // BigDecimal(String) throws NumberFormatException on non-numeric offer text, unlike
            // the toBigDecimalOrNull parsing used above.
            val offerBD = BigDecimal(offerStr)
            if (offerBD > BigDecimal.ZERO && last != null && last > BigDecimal.ZERO) {
                val change = last.subtract(offerBD)
                val pct = change.divide(offerBD, 10, RoundingMode.HALF_UP).multiply(BigDecimal(100))
                putExtra("change", change.toFloat())
                putExtra("pct_change", pct.toFloat())
                return
            }
        }
    }
    //Not enough data to compute change
    putExtra("change", java.lang.Float.NaN)
    // Reached when neither previous close nor offer price gives a positive base, or last is
    // missing or not positive.
    putExtra("pct_change", java.lang.Float.NaN)
}

/**
 * Both extras default to 0, so a missing value sends control to the IPO or NaN branch rather than
 * dividing.
 */
fun Stock.computeChangeFromLast() {
    val last = getFloatExtra("last", 0f)
    val prevClose = getFloatExtra("prev_close", 0f)

    // Floats go through toString before BigDecimal so 10.1f becomes 10.1 rather than its binary
    // expansion; last 10.1 and prev_close 10 give change 0.1 and pct 1.
    if (last > 0 && prevClose > 0) {
        // normal C/P scenario
        val changeBD = BigDecimal(last.toString())
            .subtract(BigDecimal(prevClose.toString()))
        putExtra("change", changeBD.toFloat())

        val pctBD = changeBD
            .divide(BigDecimal(prevClose.toString()), 10, RoundingMode.HALF_UP)
            .multiply(BigDecimal(100))
        putExtra("pct_change", pctBD)

    } else if (getBooleanExtra("is_ipo", false)
        && getFloatExtra("ipo_offer_price", 0f) > 0
        && last > 0
    ) {
        // IPO C-no-P scenario
        val offerBD = BigDecimal(getFloatExtra("ipo_offer_price", 0f).toString())
        // Example: last 12 against an offer price of 10 gives change 2 and pct 20.
        val changeBD = BigDecimal(last.toString()).subtract(offerBD)
        val pctBD = changeBD
            .divide(offerBD, 10, RoundingMode.HALF_UP)
            .multiply(BigDecimal(100))
        putExtra("change", changeBD.toFloat())
        putExtra("pct_change", pctBD.toFloat())

    } else {
        // no valid C/P or offer price
        putExtra("change", Float.NaN)
        // Written when there is neither a positive previous close nor a usable IPO offer price
        // with a positive last.
        putExtra("pct_change", Float.NaN)
    }
}

/**
 * Apply US stock and ETF metrics to the stock.
 * For ETFs this includes fields such as NAV, premium, yield, net asset, etc.
 */
fun Stock.applyFundMetrics(jsonStock: TextTable, appId: Int) {
    // A null symbol, or one not starting with "US", leaves every extra untouched.
    jsonStock.getSymbol()?.let { ric ->
        if (ric.startsWith("US")) {
            // Security type "4" takes the ETF branch; anything else gets equity ratios such as P/E
            // and P/B.
            val isUsETF = jsonStock.getSecurityType() == "4"
            // Defaults to 0 when absent, in which case ratios divided by last become infinite or
            // NaN.
            val last = getFloatExtra("last", 0f)

            if (isUsETF) {
                // NaN when the NAV text is null or empty, so the premium below also becomes NaN.
                val etfNav = if (!jsonStock.getUsNav().isNullOrEmpty()) CountParser.parseFloat(jsonStock.getUsNav()) else java.lang.Float.NaN
                putExtra("etf_nav", etfNav)
                putExtra("raw:etf_nav", jsonStock.getUsNav() ?: "")
                putExtra("etf_nav_currency", jsonStock.getUsNavCurrency())
                putExtra("etf_nav_last_update_str", jsonStock.getUsNavDate())
                putExtra("yield", java.lang.Float.NaN)

                // NAV in the stock's currency uses the plain formula, otherwise convert with the exchange rate
                if (jsonStock.getUsNavCurrency() == jsonStock.getCurrency()) {
                    val tieldUsd = CountParser.parseFloat(jsonStock.getUsEtfDividendTtm())
                    // Example: TTM dividend 2 and last 50 give 4; a dividend parsing to 0 is
                    // stored as NaN.
                    putExtra("tield_ttm", if (tieldUsd == 0f) java.lang.Float.NaN else (tieldUsd / last) * 100)

                    // Example: last 101 against NAV 100 gives ((1.01 - 1) * 100) = 1 percent
                    // premium.
                    putExtra("premium_pct", if (java.lang.Float.isNaN(etfNav)) java.lang.Float.NaN else (((last / etfNav) - 1) * 100))
                } else {
                    // Both currencies are asserted non-null with !!, so a null currency on either
                    // side throws NullPointerException when the two differ.
                    val currencyPairProvider = GlobalContext.get().get<ExchangeRateProvider>()
                    val exchangeRate = currencyPairProvider.getRate(
                        jsonStock.getUsNavCurrency()!!, jsonStock.getCurrency()!!
                    )

                    // NAV is converted into the stock's currency first; NAV 100 at rate 7.8
                    // compares last against 780.
                    val etfPrice = etfNav * exchangeRate
                    putExtra("premium_pct", if (java.lang.Float.isNaN(etfNav)) java.lang.Float.NaN else (((last / etfPrice) - 1) * 100))

                    // The TTM dividend is converted with the same rate before dividing by last.
                    val tieldUsd = CountParser.parseFloat(jsonStock.getUsEtfDividendTtm()) * exchangeRate
                    putExtra("tield_ttm", if (tieldUsd == 0f) java.lang.Float.NaN else (tieldUsd / last) * 100)
                }

                // Parsed value is divided by 100, so 0.35 is stored as 0.0035.
                putExtra("net_expense_ratio", CountParser.parseFloat(jsonStock.getUsEtfNetExpenseRatio()) / 100)

                putExtra("dividend", CountParser.parseFloat(jsonStock.getUsEtfDividend()))
                // Issuer code falls back to an empty string when the table has none.
                val issuerProvider = GlobalContext.get().get<IssuerProvider>()
                putExtra(
                    "issuer",
                    issuerProvider.getIssuer(jsonStock.getUsEtfIssuer() ?: "", appId)
                )
                putExtra("underlying_index_desp", jsonStock.getUsEtfUnderlyingIndexDesp())
                putExtra("net_asset", CountParser.parseFloat(jsonStock.getUsEtfNetAsset()))
            } else {
                // P/E is last over EPS, NaN when EPS parses to 0; pe_ttm uses the trailing EPS the
                // same way.
                putExtra("pe", if (CountParser.parseFloat(jsonStock.getEps()) == 0f) java.lang.Float.NaN else last / CountParser.parseFloat(jsonStock.getEps()))
                putExtra("pe_ttm", if (CountParser.parseFloat(jsonStock.getEpsTtm()) == 0f) java.lang.Float.NaN else last / CountParser.parseFloat(jsonStock.getEpsTtm()))
                putExtra("eps_ttm", CountParser.parseFloat(jsonStock.getEpsTtm()))

                val dividend = CountParser.parseFloat(jsonStock.getDividend())
                // NaN when either dividend or last is zero, avoiding a division by zero.
                putExtra("yield", if (dividend == 0f || last == 0f) java.lang.Float.NaN else dividend / last * 100f)
                putExtra("dividend", dividend)
                val dividendTtm = CountParser.parseFloat(jsonStock.getDividendTtm())
                putExtra("tield_ttm", if (dividendTtm == 0f) java.lang.Float.NaN else dividendTtm / last * 100f)
                putExtra("dividend_ttm", dividendTtm)
                putExtra("dividend_payout", CountParser.parseFloat(jsonStock.getDividendPayout()))
                // Per-share NAV serves as book value here: P/B is last divided by it, NaN when it
                // parses to 0.
                val etfNav = CountParser.parseFloat(jsonStock.getNavPerShare())
                putExtra("pb", if (etfNav == 0f) java.lang.Float.NaN else last / etfNav)
                putExtra("etf_nav", etfNav)
                // NAV in the stock's currency uses the plain formula, otherwise convert with the exchange rate
                if (jsonStock.getUsNavCurrency() == jsonStock.getCurrency()) {
                    if (java.lang.Float.isNaN(etfNav))
                        putExtra("premium_pct", java.lang.Float.NaN)
                    else
                        putExtra("premium_pct", ((last / etfNav) - 1) * 100)
                } else {
                    val currencyPairProvider = GlobalContext.get().get<ExchangeRateProvider>()
                    val exchangeRate = currencyPairProvider.getRate(
                        jsonStock.getUsNavCurrency()!!, jsonStock.getCurrency()!!
                    )
                    if (java.lang.Float.isNaN(etfNav))
                        putExtra("premium_pct", java.lang.Float.NaN)
                    else
                        putExtra("premium_pct", ((last / (etfNav * exchangeRate)) - 1) * 100)
                }
                // Market cap is last times shares outstanding.
                putExtra("market_cap", last * CountParser.parseFloat(jsonStock.getSharesOutstanding()))
            }
        }
    }
}

/**
 * Apply HK ETF metrics to the stock.
 * This includes HK ETF-specific fields such as NAV, premium, yield, AUM, etc.
 */
fun Stock.applyHkEtfMetrics(jsonStock: TextTable, appId: Int) {
    // Only symbols starting with "HK" and of security type "4" get these metrics; all other stocks
    // are left unchanged.
    jsonStock.getSymbol()?.let { ric ->
        if (ric.startsWith("HK")) {
            // Check if it's HK ETF (type "4")
            val isHkETF = jsonStock.getSecurityType() == "4"
            
            if (isHkETF) {
                //exchange NAV to stock currency field
                val currency = jsonStock.getNavCurrency()
                val stockCurrency = jsonStock.getCurrency()
                
                // Calculate exchange rate
                val provider = GlobalContext.get().get<ExchangeRateProvider>()
                // Rate 1 is used when either currency is missing, so NAV is then compared
                // unconverted.
                val exchangeRate = if (stockCurrency.isNullOrEmpty() || currency.isNullOrEmpty()) {
                    BigDecimal.ONE
                } else {
                    // The Float rate goes through toString so the BigDecimal keeps its printed
                    // digits.
                    BigDecimal(provider.getRate(currency!!, stockCurrency!!).toString())
                }

                //nav
                val navBD = jsonStock.getNav()?.toBigDecimalOrNull()

                //net asset
                val bdAsset = jsonStock.getNetAsset()?.toBigDecimalOrNull()

                //dividend yield
                val dividendYield = jsonStock.getEtfDividend()?.toBigDecimalOrNull()
                
                //dividend ttm
                val tieldTtm = jsonStock.getEtfDividendTtm()?.toBigDecimalOrNull()
                
                // Get stock price and volume
                val tempPrice = getFloatExtra("last", 0f).toString()
                // Price comes from the "last" extra; at 0 the BigDecimal divisions below throw
                // ArithmeticException.
                val price = BigDecimal(tempPrice)
                val tempVolume = CountParser.parseLong(jsonStock.getSharesIssued()).toString()
                // Shares issued are parsed as a long before the market-cap multiplication.
                val volume = BigDecimal(tempVolume)
                
                // Store NAV related fields
                putExtra("nav", navBD?.toFloat() ?: 0f)
                // The same NAV is stored under three keys, with 0 when absent, whereas the US path
                // uses NaN.
                putExtra("etf_nav", navBD?.toFloat() ?: 0f)
                putExtra("nav_hk", navBD?.toFloat() ?: 0f)

                // Currency may be null here and is stored as is.
                putExtra("etf_nav_currency", currency)
                putExtra("nav_currency", currency)

                //net asset
                putExtra("net_asset", bdAsset?.toFloat())

                // Any failure while storing or parsing the update date is swallowed, so the string
                // key can be set while etf_nav_last_update stays unset.
                try {
                    putExtra("etf_nav_last_update_str", jsonStock.getEtfNavLastUpdate())
                    putExtra(
                        "etf_nav_last_update",
                        LogonConfig.QUOTE_DATE_FORMAT.parse(
                            jsonStock.getEtfNavLastUpdate() ?: ""
                        )?.time ?: 0L
                    )
                } catch (ignore: Throwable) {
                }
                
                // Calculate dividend yield
                if (dividendYield != null) {
                    // divide(price, HALF_EVEN) keeps the dividend's scale; dividend 1.20 over
                    // price 40.00 gives 0.03, then 0.030000 times 100 = 3, stored as a BigDecimal.
                    val yield = dividendYield.divide(price, RoundingMode.HALF_EVEN)
                        .setScale(6).multiply(BigDecimal.valueOf(100))
                    putExtra("yield", yield)
                } else {
                    putExtra("yield", java.lang.Float.NaN)
                }
                
                // Calculate dividend ttm
                if (tieldTtm != null) {
                    val tield = tieldTtm.divide(price, RoundingMode.HALF_EVEN)
                        .setScale(6).multiply(BigDecimal.valueOf(100))
                    putExtra("tield_ttm", tield)
                } else {
                    putExtra("tield_ttm", java.lang.Float.NaN)
                }
                
                // Calculate premium (use the same currency)
                if (navBD != null) {
                    // The quotient keeps the price's scale before setScale(6); price 11.0 against
                    // NAV 10.0 at rate 1 gives 1.1, minus 1, times 100 = 10 percent.
                    val navPriceMulti = navBD.multiply(exchangeRate)
                    val premium = price.divide(navPriceMulti, RoundingMode.HALF_EVEN)
                        .setScale(6).subtract(BigDecimal.ONE).multiply(BigDecimal.valueOf(100))
                    putExtra("premium", premium)
                    putExtra("premium_pct", premium)
                } else {
                    putExtra("premium", java.lang.Float.NaN)
                    putExtra("premium_pct", java.lang.Float.NaN)
                }
                
                // Net expense ratio
                val netExpenseRatio = jsonStock.getNetExpenseRatio()?.toFloatOrNull() ?: java.lang.Float.NaN
                // NaN when the ratio is missing or does not parse as a float.
                putExtra("net_expense_ratio", netExpenseRatio)
                
                // Issuer for the given appId
                val issuer = jsonStock.getIssuer(appId)
                // Issuer is taken from the table for this appId, not from IssuerProvider as in the
                // US path.
                putExtra("issuer", issuer)
                
                // Underlying index for the given appId
                val underlyingIndex = jsonStock.getUnderlyingIndex(appId)
                putExtra("underlying_index", underlyingIndex)
                
                // Underlying index description for the given appId
                val underlyingIndexDesp = jsonStock.getUnderlyingIndexDesp(appId)
                putExtra("underlying_index_desp", underlyingIndexDesp)
                
                // Calculate market cap
                val marketCap = volume.multiply(price)
                // Market cap is shares issued times price.
                putExtra("market_cap", marketCap.toFloat())
            }
        }
    }
}
