/*
 * Holds the values of one JSON object as Gson fills them in. Each private, nullable field is bound
 * to a JSON key by @SerializedName and marked @Expose. Each field starts as null and stays null
 * when its key is missing or is JSON null. Fields are read only through the public functions, and
 * nothing here writes them after construction. Coded keys s159 to s164 are read by two index
 * lookups, while the other coded keys and the named keys each have a direct getter. Each En/Tc/Sc
 * triple of keys goes through byLanguage, which turns a language index into one of three fields.
 * Lists of StockGroup come back as the ArrayLists Gson built.
 */
package app.dto

import app.schema.FieldSpecs
import app.schema.StockGroup
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson model of text entries, each keyed by its id.
 */
class TextTable : FieldSpecs() {

    @Expose
    @SerializedName("s159")
    private var textS159: String? = null

    /**
     * s160 is returned by getTextByIndex for position 1.
     */
    @Expose
    @SerializedName("s160")
    private var textS160: String? = null

    /**
     * s161 is returned by getTextByIndex for position 0, so the lowest position maps to the
     * highest code of the three.
     */
    @Expose
    @SerializedName("s161")
    private var textS161: String? = null

    /**
     * s162 to s164 repeat the s159 to s161 pattern for getOtherTextByIndex. s162 is its result for
     * any position other than 0 or 1.
     */
    @Expose
    @SerializedName("s162")
    private var textS162: String? = null

    /**
     * s163 is returned by getOtherTextByIndex for position 1.
     */
    @Expose
    @SerializedName("s163")
    private var textS163: String? = null

    /**
     * s164 is returned by getOtherTextByIndex for position 0.
     */
    @Expose
    @SerializedName("s164")
    private var textS164: String? = null

    /**
     * The coded keys from here to s1187 are not in numeric order and are not reached by any index
     * lookup. Each has exactly one getter named after its own code, for example s1232 through
     * getTextS1232.
     */
    @Expose
    @SerializedName("s1232")
    private var textS1232: String? = null

    /**
     * s1088 and s1089 are two separate keys with two separate getters. Neither is derived from or
     * falls back to the other.
     */
    @Expose
    @SerializedName("s1088")
    private var textS1088: String? = null

    @Expose
    @SerializedName("s1089")
    private var textS1089: String? = null

    @Expose
    @SerializedName("s1003")
    private var textS1003: String? = null

    @Expose
    @SerializedName("s1004")
    private var textS1004: String? = null

    @Expose
    @SerializedName("s1012")
    private var textS1012: String? = null

    @Expose
    @SerializedName("s1233")
    private var textS1233: String? = null

    /**
     * s1002, s1003 and s1004 are declared out of order, which has no effect. Gson matches by key,
     * not by declaration position.
     */
    @Expose
    @SerializedName("s1002")
    private var textS1002: String? = null

    /**
     * s1208, s1209 and s1212 each have a direct getter. A missing one reads null without affecting
     * the others.
     */
    @Expose
    @SerializedName("s1208")
    private var textS1208: String? = null

    @Expose
    @SerializedName("s1209")
    private var textS1209: String? = null

    @Expose
    @SerializedName("s1212")
    private var textS1212: String? = null

    @Expose
    @SerializedName("s1235")
    private var textS1235: String? = null

    @Expose
    @SerializedName("s1234")
    private var textS1234: String? = null

    /**
     * s1187 to s1190 also appear in scrambled order. Each is read only through its own getter
     * below.
     */
    @Expose
    @SerializedName("s1189")
    private var textS1189: String? = null

    @Expose
    @SerializedName("s1190")
    private var textS1190: String? = null

    @Expose
    @SerializedName("s1188")
    private var textS1188: String? = null

    @Expose
    @SerializedName("s1187")
    private var textS1187: String? = null

    /**
     * The r-keys share numbers with s159 to s164 but are different JSON keys. Both index lookups
     * read only the s-fields, so getTextByIndex(1) returns s160 and never r160. The r-fields are
     * reachable only through getTextR159 to getTextR164.
     */
    @Expose
    @SerializedName("r159")
    private var textR159: String? = null

    @Expose
    @SerializedName("r160")
    private var textR160: String? = null

    @Expose
    @SerializedName("r161")
    private var textR161: String? = null

    @Expose
    @SerializedName("r162")
    private var textR162: String? = null

    @Expose
    @SerializedName("r163")
    private var textR163: String? = null

    @Expose
    @SerializedName("r164")
    private var textR164: String? = null

    /**
     * Picks one of three s-fields by position. Position 1 gives s160 and 0 gives s161. Every other
     * value falls through to s159, including 2, -1 and 100. The mapping is not ascending, because
     * position 0 selects the highest code. Reordering branches or swapping codes therefore changes
     * what index-based callers see. The result is null when the chosen key was absent, and no
     * other field is tried in that case.
     */
    fun getTextByIndex(position: Int): String? {
        when (position) {
            1 -> return textS160
            0 -> return textS161
            else -> return textS159
        }
    }

    /**
     * Uses the same shape as getTextByIndex, shifted by three codes. Position 1 gives s163, 0
     * gives s164, and anything else gives s162. For example, position 5 returns s162 and position
     * 0 returns s164.
     */
    fun getOtherTextByIndex(position: Int): String? {
        when (position) {
            1 -> return textS163
            0 -> return textS164
            else -> return textS162
        }
    }

    /**
     * Each direct getter returns the field exactly as Gson left it. That is null when the key was
     * missing or JSON null. A present but empty string comes back unchanged, so callers wanting
     * "no value" must check both null and emptiness.
     */
    fun getTextS1232(): String? = textS1232

    fun getTextS1088(): String? = textS1088

    fun getTextS1089(): String? = textS1089

    fun getTextS1003(): String? = textS1003

    fun getTextS1004(): String? = textS1004

    fun getTextS1012(): String? = textS1012

    fun getTextS1233(): String? = textS1233

    fun getTextS1002(): String? = textS1002

    fun getTextS1208(): String? = textS1208

    fun getTextS1209(): String? = textS1209

    fun getTextS1212(): String? = textS1212

    fun getTextS1235(): String? = textS1235

    fun getTextS1234(): String? = textS1234

    fun getTextS1189(): String? = textS1189

    fun getTextS1190(): String? = textS1190

    fun getTextS1188(): String? = textS1188

    fun getTextS1187(): String? = textS1187

    /**
     * The r-getters mirror the s-getters code for code but read the r-keys only, so getTextR160
     * and getTextS160 can differ or be null independently.
     */
    fun getTextR159(): String? = textR159

    fun getTextR160(): String? = textR160

    fun getTextR161(): String? = textR161

    fun getTextR162(): String? = textR162

    fun getTextR163(): String? = textR163

    fun getTextR164(): String? = textR164

    // Named quote fields the quote tasks and StockExtensions read. The feed keys behind the coded
    // fields above are not known by name, so these carry the callers' names as their own keys;
    // the per-language ones hold one value per language, picked by index 0 (En), 1 (Sc), 2 (Tc), the order of LogonConfig.languageCodes.

    private fun byLanguage(language: Int, en: String?, tc: String?, sc: String?): String? =
        when (language) {
            // Arguments arrive in the order (en, tc, sc), but index 1 selects the third argument
            // and index 2 the second. So getName(1) returns nameSc and getName(2) returns nameTc.
            // Every getter here passes its fields in that en, tc, sc order, and a new getter must
            // do the same or the languages will swap. Any other index, such as -1 or 3, yields
            // null instead of falling back to English.
            0 -> en
            1 -> sc
            2 -> tc
            else -> null
        }

    /**
     * Each named field from here on is either a single key with one getter or an En/Tc/Sc triple
     * read through byLanguage. Values are kept as the JSON text: prices, volumes, flags and dates
     * are not parsed here, so callers must convert them and handle null or non-numeric text.
     * Gson's string adapter also accepts a JSON number or boolean for these String fields and
     * stores its text. A JSON object or array under one of these keys makes deserialization fail.
     */
    @Expose
    @SerializedName("adjClosingFlag")
    private var adjClosingFlag: String? = null

    /**
     * Kotlin generates no accessor for a private property, which lets this explicit
     * getAdjClosingFlag sit beside the field without a JVM signature clash. Making any of these
     * properties non-private would produce a second getter with the same signature and stop the
     * class from compiling.
     */
    fun getAdjClosingFlag(): String? = adjClosingFlag

    @Expose
    @SerializedName("adrConversionRatio")
    private var adrConversionRatio: String? = null

    fun getAdrConversionRatio(): String? = adrConversionRatio

    /**
     * The five ask price levels are five separate keys, not an array. Code that walks the levels
     * calls each numbered getter, and any single level may be null while its neighbours are
     * present.
     */
    @Expose
    @SerializedName("askPrice1")
    private var askPrice1: String? = null

    fun getAskPrice1(): String? = askPrice1

    @Expose
    @SerializedName("askPrice2")
    private var askPrice2: String? = null

    fun getAskPrice2(): String? = askPrice2

    @Expose
    @SerializedName("askPrice3")
    private var askPrice3: String? = null

    fun getAskPrice3(): String? = askPrice3

    @Expose
    @SerializedName("askPrice4")
    private var askPrice4: String? = null

    fun getAskPrice4(): String? = askPrice4

    @Expose
    @SerializedName("askPrice5")
    private var askPrice5: String? = null

    fun getAskPrice5(): String? = askPrice5

    /**
     * askRate, askSpread and askVolTotal are stored as given. askVolTotal is not computed from
     * askVolume1 to askVolume5, so it can disagree with their sum or be null while they are
     * present.
     */
    @Expose
    @SerializedName("askRate")
    private var askRate: String? = null

    fun getAskRate(): String? = askRate

    @Expose
    @SerializedName("askSpread")
    private var askSpread: String? = null

    fun getAskSpread(): String? = askSpread

    @Expose
    @SerializedName("askVolTotal")
    private var askVolTotal: String? = null

    fun getAskVolTotal(): String? = askVolTotal

    /**
     * Ask volumes pair with the ask prices by number only by naming. Nothing here checks that
     * askVolumeN is present whenever askPriceN is.
     */
    @Expose
    @SerializedName("askVolume1")
    private var askVolume1: String? = null

    fun getAskVolume1(): String? = askVolume1

    @Expose
    @SerializedName("askVolume2")
    private var askVolume2: String? = null

    fun getAskVolume2(): String? = askVolume2

    @Expose
    @SerializedName("askVolume3")
    private var askVolume3: String? = null

    fun getAskVolume3(): String? = askVolume3

    @Expose
    @SerializedName("askVolume4")
    private var askVolume4: String? = null

    fun getAskVolume4(): String? = askVolume4

    @Expose
    @SerializedName("askVolume5")
    private var askVolume5: String? = null

    fun getAskVolume5(): String? = askVolume5

    @Expose
    @SerializedName("averageVolume3m")
    private var averageVolume3m: String? = null

    fun getAverageVolume3m(): String? = averageVolume3m

    /**
     * The bid fields mirror the ask fields key for key, with five price levels, five volume
     * levels, a rate, a spread and a total. The same rules apply: each level is read and may be
     * null on its own.
     */
    @Expose
    @SerializedName("bidPrice1")
    private var bidPrice1: String? = null

    fun getBidPrice1(): String? = bidPrice1

    @Expose
    @SerializedName("bidPrice2")
    private var bidPrice2: String? = null

    fun getBidPrice2(): String? = bidPrice2

    @Expose
    @SerializedName("bidPrice3")
    private var bidPrice3: String? = null

    fun getBidPrice3(): String? = bidPrice3

    @Expose
    @SerializedName("bidPrice4")
    private var bidPrice4: String? = null

    fun getBidPrice4(): String? = bidPrice4

    @Expose
    @SerializedName("bidPrice5")
    private var bidPrice5: String? = null

    fun getBidPrice5(): String? = bidPrice5

    @Expose
    @SerializedName("bidRate")
    private var bidRate: String? = null

    fun getBidRate(): String? = bidRate

    @Expose
    @SerializedName("bidSpread")
    private var bidSpread: String? = null

    fun getBidSpread(): String? = bidSpread

    /**
     * bidVolTotal is read as given and not summed from bidVolume1 to bidVolume5.
     */
    @Expose
    @SerializedName("bidVolTotal")
    private var bidVolTotal: String? = null

    fun getBidVolTotal(): String? = bidVolTotal

    @Expose
    @SerializedName("bidVolume1")
    private var bidVolume1: String? = null

    fun getBidVolume1(): String? = bidVolume1

    @Expose
    @SerializedName("bidVolume2")
    private var bidVolume2: String? = null

    fun getBidVolume2(): String? = bidVolume2

    @Expose
    @SerializedName("bidVolume3")
    private var bidVolume3: String? = null

    fun getBidVolume3(): String? = bidVolume3

    @Expose
    @SerializedName("bidVolume4")
    private var bidVolume4: String? = null

    fun getBidVolume4(): String? = bidVolume4

    @Expose
    @SerializedName("bidVolume5")
    private var bidVolume5: String? = null

    fun getBidVolume5(): String? = bidVolume5

    @Expose
    @SerializedName("callPrice")
    private var callPrice: String? = null

    fun getCallPrice(): String? = callPrice

    /**
     * The six cas keys are independent fields. Nothing ties casLowerPrice, casReferencePrice and
     * casUpperPrice together or orders them, so any may be null while the others are set.
     */
    @Expose
    @SerializedName("casEligible")
    private var casEligible: String? = null

    fun getCasEligible(): String? = casEligible

    @Expose
    @SerializedName("casLowerPrice")
    private var casLowerPrice: String? = null

    fun getCasLowerPrice(): String? = casLowerPrice

    @Expose
    @SerializedName("casOrderImbalanceDirection")
    private var casOrderImbalanceDirection: String? = null

    fun getCasOrderImbalanceDirection(): String? = casOrderImbalanceDirection

    @Expose
    @SerializedName("casOrderImbalanceQuantity")
    private var casOrderImbalanceQuantity: String? = null

    fun getCasOrderImbalanceQuantity(): String? = casOrderImbalanceQuantity

    @Expose
    @SerializedName("casReferencePrice")
    private var casReferencePrice: String? = null

    fun getCasReferencePrice(): String? = casReferencePrice

    @Expose
    @SerializedName("casUpperPrice")
    private var casUpperPrice: String? = null

    fun getCasUpperPrice(): String? = casUpperPrice

    @Expose
    @SerializedName("cbbcType")
    private var cbbcType: String? = null

    fun getCbbcType(): String? = cbbcType

    @Expose
    @SerializedName("currency")
    private var currency: String? = null

    fun getCurrency(): String? = currency

    /**
     * delay and delayFlag are different keys with different getters. Likewise, delayedLast and
     * delayedPrevClose are separate from last and prevClose, and no getter here falls back from a
     * delayed value to a live one or the other way.
     */
    @Expose
    @SerializedName("delay")
    private var delay: String? = null

    fun getDelay(): String? = delay

    @Expose
    @SerializedName("delayFlag")
    private var delayFlag: String? = null

    fun getDelayFlag(): String? = delayFlag

    @Expose
    @SerializedName("delayedLast")
    private var delayedLast: String? = null

    fun getDelayedLast(): String? = delayedLast

    @Expose
    @SerializedName("delayedLastUpdate")
    private var delayedLastUpdate: String? = null

    fun getDelayedLastUpdate(): String? = delayedLastUpdate

    @Expose
    @SerializedName("delayedPrevClose")
    private var delayedPrevClose: String? = null

    fun getDelayedPrevClose(): String? = delayedPrevClose

    @Expose
    @SerializedName("delta")
    private var delta: String? = null

    fun getDelta(): String? = delta

    /**
     * This is the first language triple. Each suffix holds one language's text, and Gson fills the
     * three independently. One language may be present while another is null, and getDescription
     * then returns that null.
     */
    @Expose
    @SerializedName("descriptionEn")
    private var descriptionEn: String? = null

    @Expose
    @SerializedName("descriptionTc")
    private var descriptionTc: String? = null

    @Expose
    @SerializedName("descriptionSc")
    private var descriptionSc: String? = null

    /**
     * For example, getDescription(0) returns descriptionEn, getDescription(2) returns
     * descriptionTc, and getDescription(7) returns null whatever the fields hold.
     */
    fun getDescription(language: Int): String? =
        byLanguage(language, descriptionEn, descriptionTc, descriptionSc)

    /**
     * description2 and secondDescription (further down) are different JSON keys read by different
     * getters. One does not stand in for the other when null.
     */
    @Expose
    @SerializedName("description2En")
    private var description2En: String? = null

    @Expose
    @SerializedName("description2Tc")
    private var description2Tc: String? = null

    @Expose
    @SerializedName("description2Sc")
    private var description2Sc: String? = null

    fun getDescription2(language: Int): String? =
        byLanguage(language, description2En, description2Tc, description2Sc)

    /**
     * dividend, dividendTtm, etfDividend, etfDividendTtm and usDividend are five separate keys.
     * Each getter reads only its own field.
     */
    @Expose
    @SerializedName("dividend")
    private var dividend: String? = null

    fun getDividend(): String? = dividend

    @Expose
    @SerializedName("dividendPayout")
    private var dividendPayout: String? = null

    fun getDividendPayout(): String? = dividendPayout

    @Expose
    @SerializedName("dividendTtm")
    private var dividendTtm: String? = null

    fun getDividendTtm(): String? = dividendTtm

    /**
     * downSuspensionPrice and upSuspensionPrice (further down) are unrelated fields as far as this
     * class goes. Neither is checked against the other or against last.
     */
    @Expose
    @SerializedName("downSuspensionPrice")
    private var downSuspensionPrice: String? = null

    fun getDownSuspensionPrice(): String? = downSuspensionPrice

    @Expose
    @SerializedName("dualCounterSymbol")
    private var dualCounterSymbol: String? = null

    fun getDualCounterSymbol(): String? = dualCounterSymbol

    @Expose
    @SerializedName("effGearing")
    private var effGearing: String? = null

    fun getEffGearing(): String? = effGearing

    @Expose
    @SerializedName("entitlementRatio")
    private var entitlementRatio: String? = null

    fun getEntitlementRatio(): String? = entitlementRatio

    @Expose
    @SerializedName("eps")
    private var eps: String? = null

    fun getEps(): String? = eps

    @Expose
    @SerializedName("epsTtm")
    private var epsTtm: String? = null

    fun getEpsTtm(): String? = epsTtm

    @Expose
    @SerializedName("etfDividend")
    private var etfDividend: String? = null

    fun getEtfDividend(): String? = etfDividend

    @Expose
    @SerializedName("etfDividendTtm")
    private var etfDividendTtm: String? = null

    fun getEtfDividendTtm(): String? = etfDividendTtm

    /**
     * etfNav and etfNavLastUpdate arrive as two keys. The update text is not tied to the value, so
     * either may be present alone.
     */
    @Expose
    @SerializedName("etfNav")
    private var etfNav: String? = null

    fun getEtfNav(): String? = etfNav

    @Expose
    @SerializedName("etfNavLastUpdate")
    private var etfNavLastUpdate: String? = null

    fun getEtfNavLastUpdate(): String? = etfNavLastUpdate

    @Expose
    @SerializedName("etfsLiRatio")
    private var etfsLiRatio: String? = null

    fun getEtfsLiRatio(): String? = etfsLiRatio

    /**
     * eventCountdown is another language triple resolved through byLanguage, with the same
     * null-on-unknown-index rule.
     */
    @Expose
    @SerializedName("eventCountdownEn")
    private var eventCountdownEn: String? = null

    @Expose
    @SerializedName("eventCountdownTc")
    private var eventCountdownTc: String? = null

    @Expose
    @SerializedName("eventCountdownSc")
    private var eventCountdownSc: String? = null

    fun getEventCountdown(language: Int): String? =
        byLanguage(language, eventCountdownEn, eventCountdownTc, eventCountdownSc)

    @Expose
    @SerializedName("exDateFlag")
    private var exDateFlag: String? = null

    fun getExDateFlag(): String? = exDateFlag

    @Expose
    @SerializedName("exchange")
    private var exchange: String? = null

    fun getExchange(): String? = exchange

    /**
     * The ordinal news counts, first through sixth, are six independent triples with six getters.
     * No getter takes the ordinal as a parameter, so choosing a slot at run time needs a when over
     * these getters.
     */
    @Expose
    @SerializedName("fifthNewsCountEn")
    private var fifthNewsCountEn: String? = null

    @Expose
    @SerializedName("fifthNewsCountTc")
    private var fifthNewsCountTc: String? = null

    @Expose
    @SerializedName("fifthNewsCountSc")
    private var fifthNewsCountSc: String? = null

    fun getFifthNewsCount(language: Int): String? =
        byLanguage(language, fifthNewsCountEn, fifthNewsCountTc, fifthNewsCountSc)

    /**
     * The high and low pairs (fifty-two week, one month, three month, six month, three year and
     * record) are each two plain keys. No check here keeps a low at or below its high.
     */
    @Expose
    @SerializedName("fiftyTwoWeekHigh")
    private var fiftyTwoWeekHigh: String? = null

    fun getFiftyTwoWeekHigh(): String? = fiftyTwoWeekHigh

    @Expose
    @SerializedName("fiftyTwoWeekLow")
    private var fiftyTwoWeekLow: String? = null

    fun getFiftyTwoWeekLow(): String? = fiftyTwoWeekLow

    @Expose
    @SerializedName("financialCurrency")
    private var financialCurrency: String? = null

    fun getFinancialCurrency(): String? = financialCurrency

    @Expose
    @SerializedName("firstNewsCountEn")
    private var firstNewsCountEn: String? = null

    @Expose
    @SerializedName("firstNewsCountTc")
    private var firstNewsCountTc: String? = null

    @Expose
    @SerializedName("firstNewsCountSc")
    private var firstNewsCountSc: String? = null

    /**
     * For example, getFirstNewsCount(1) returns firstNewsCountSc and getFirstNewsCount(2) returns
     * firstNewsCountTc, following the index rule in byLanguage.
     */
    fun getFirstNewsCount(language: Int): String? =
        byLanguage(language, firstNewsCountEn, firstNewsCountTc, firstNewsCountSc)

    @Expose
    @SerializedName("fiveDayAverageVolume")
    private var fiveDayAverageVolume: String? = null

    fun getFiveDayAverageVolume(): String? = fiveDayAverageVolume

    @Expose
    @SerializedName("floatingSharesIssued")
    private var floatingSharesIssued: String? = null

    fun getFloatingSharesIssued(): String? = floatingSharesIssued

    @Expose
    @SerializedName("fourthNewsCountEn")
    private var fourthNewsCountEn: String? = null

    @Expose
    @SerializedName("fourthNewsCountTc")
    private var fourthNewsCountTc: String? = null

    @Expose
    @SerializedName("fourthNewsCountSc")
    private var fourthNewsCountSc: String? = null

    fun getFourthNewsCount(language: Int): String? =
        byLanguage(language, fourthNewsCountEn, fourthNewsCountTc, fourthNewsCountSc)

    @Expose
    @SerializedName("gearing")
    private var gearing: String? = null

    fun getGearing(): String? = gearing

    /**
     * high and low hold the JSON text as-is, and highLowIndicator is a separate key that is not
     * derived from them.
     */
    @Expose
    @SerializedName("high")
    private var high: String? = null

    fun getHigh(): String? = high

    @Expose
    @SerializedName("highLowIndicator")
    private var highLowIndicator: String? = null

    fun getHighLowIndicator(): String? = highLowIndicator

    @Expose
    @SerializedName("histVolatility")
    private var histVolatility: String? = null

    fun getHistVolatility(): String? = histVolatility

    @Expose
    @SerializedName("id")
    private var id: String? = null

    fun getId(): String? = id

    @Expose
    @SerializedName("iep")
    private var iep: String? = null

    fun getIep(): String? = iep

    @Expose
    @SerializedName("iev")
    private var iev: String? = null

    fun getIev(): String? = iev

    @Expose
    @SerializedName("impVolatility")
    private var impVolatility: String? = null

    fun getImpVolatility(): String? = impVolatility

    @Expose
    @SerializedName("indexConstituentEn")
    private var indexConstituentEn: String? = null

    @Expose
    @SerializedName("indexConstituentTc")
    private var indexConstituentTc: String? = null

    @Expose
    @SerializedName("indexConstituentSc")
    private var indexConstituentSc: String? = null

    /**
     * getIndexConstituent resolves its triple through byLanguage like the other language getters.
     */
    fun getIndexConstituent(language: Int): String? =
        byLanguage(language, indexConstituentEn, indexConstituentTc, indexConstituentSc)

    @Expose
    @SerializedName("ipoOfferPrice")
    private var ipoOfferPrice: String? = null

    fun getIpoOfferPrice(): String? = ipoOfferPrice

    @Expose
    @SerializedName("ipoStartDate")
    private var ipoStartDate: String? = null

    fun getIpoStartDate(): String? = ipoStartDate

    @Expose
    @SerializedName("issuerEn")
    private var issuerEn: String? = null

    @Expose
    @SerializedName("issuerTc")
    private var issuerTc: String? = null

    @Expose
    @SerializedName("issuerSc")
    private var issuerSc: String? = null

    /**
     * getIssuer returns null for an index outside 0 to 2, even when issuerEn is set.
     */
    fun getIssuer(language: Int): String? = byLanguage(language, issuerEn, issuerTc, issuerSc)

    /**
     * last and lastUpdate are independent keys. lastUpdate is not refreshed when last changes,
     * because nothing here changes either.
     */
    @Expose
    @SerializedName("last")
    private var last: String? = null

    fun getLast(): String? = last

    @Expose
    @SerializedName("lastTradeDate")
    private var lastTradeDate: String? = null

    fun getLastTradeDate(): String? = lastTradeDate

    @Expose
    @SerializedName("lastUpdate")
    private var lastUpdate: String? = null

    fun getLastUpdate(): String? = lastUpdate

    /**
     * Gson builds each list from the declared ArrayList<StockGroup> element type. An absent key
     * leaves null, not an empty list, so callers must null-check. The getter hands back the same
     * list object, so a caller that adds or removes elements changes what every later reader of
     * this instance sees.
     */
    @Expose
    @SerializedName("linkedQuotesFirst")
    private var linkedQuotesFirst: ArrayList<StockGroup>? = null

    fun getLinkedQuotesFirst(): ArrayList<StockGroup>? = linkedQuotesFirst

    /**
     * The four linked-quote lists are declared in key order (First, Fourth, Second, Third).
     * Declaration order has no effect on which key fills which field.
     */
    @Expose
    @SerializedName("linkedQuotesFourth")
    private var linkedQuotesFourth: ArrayList<StockGroup>? = null

    fun getLinkedQuotesFourth(): ArrayList<StockGroup>? = linkedQuotesFourth

    @Expose
    @SerializedName("linkedQuotesSecond")
    private var linkedQuotesSecond: ArrayList<StockGroup>? = null

    fun getLinkedQuotesSecond(): ArrayList<StockGroup>? = linkedQuotesSecond

    @Expose
    @SerializedName("linkedQuotesThird")
    private var linkedQuotesThird: ArrayList<StockGroup>? = null

    fun getLinkedQuotesThird(): ArrayList<StockGroup>? = linkedQuotesThird

    @Expose
    @SerializedName("linkedSymbol")
    private var linkedSymbol: String? = null

    fun getLinkedSymbol(): String? = linkedSymbol

    @Expose
    @SerializedName("listingDate")
    private var listingDate: String? = null

    fun getListingDate(): String? = listingDate

    /**
     * lotSize is text. Callers multiplying by it must parse it and guard against null or a
     * non-number.
     */
    @Expose
    @SerializedName("lotSize")
    private var lotSize: String? = null

    fun getLotSize(): String? = lotSize

    @Expose
    @SerializedName("low")
    private var low: String? = null

    fun getLow(): String? = low

    @Expose
    @SerializedName("lowerStrike")
    private var lowerStrike: String? = null

    fun getLowerStrike(): String? = lowerStrike

    /**
     * marketId, marketStatus and marketType are three separate keys with no defaults.
     * usMarketStatus (further down) is another separate key that this getter does not consult.
     */
    @Expose
    @SerializedName("marketId")
    private var marketId: String? = null

    fun getMarketId(): String? = marketId

    @Expose
    @SerializedName("marketStatus")
    private var marketStatus: String? = null

    fun getMarketStatus(): String? = marketStatus

    @Expose
    @SerializedName("marketType")
    private var marketType: String? = null

    fun getMarketType(): String? = marketType

    @Expose
    @SerializedName("moneyness")
    private var moneyness: String? = null

    fun getMoneyness(): String? = moneyness

    /**
     * The name triple feeds getName. A caller showing a name for index 1 gets nameSc even when
     * only nameEn was sent.
     */
    @Expose
    @SerializedName("nameEn")
    private var nameEn: String? = null

    @Expose
    @SerializedName("nameTc")
    private var nameTc: String? = null

    @Expose
    @SerializedName("nameSc")
    private var nameSc: String? = null

    /**
     * For example, getName(0) returns nameEn, getName(1) returns nameSc, and getName(-1) returns
     * null.
     */
    fun getName(language: Int): String? = byLanguage(language, nameEn, nameTc, nameSc)

    /**
     * nav, navCurrency and navPerShare are separate keys, and usNav with its currency and date
     * fields are separate again.
     */
    @Expose
    @SerializedName("nav")
    private var nav: String? = null

    fun getNav(): String? = nav

    @Expose
    @SerializedName("navCurrency")
    private var navCurrency: String? = null

    fun getNavCurrency(): String? = navCurrency

    @Expose
    @SerializedName("navPerShare")
    private var navPerShare: String? = null

    fun getNavPerShare(): String? = navPerShare

    @Expose
    @SerializedName("netAsset")
    private var netAsset: String? = null

    fun getNetAsset(): String? = netAsset

    @Expose
    @SerializedName("netExpenseRatio")
    private var netExpenseRatio: String? = null

    fun getNetExpenseRatio(): String? = netExpenseRatio

    /**
     * The newsCount series (Additional, Extra, Main, More, Other and Related) is six more
     * independent triples, each with its own language getter.
     */
    @Expose
    @SerializedName("newsCountAdditionalEn")
    private var newsCountAdditionalEn: String? = null

    @Expose
    @SerializedName("newsCountAdditionalTc")
    private var newsCountAdditionalTc: String? = null

    @Expose
    @SerializedName("newsCountAdditionalSc")
    private var newsCountAdditionalSc: String? = null

    fun getNewsCountAdditional(language: Int): String? =
        byLanguage(language, newsCountAdditionalEn, newsCountAdditionalTc, newsCountAdditionalSc)

    @Expose
    @SerializedName("newsCountExtraEn")
    private var newsCountExtraEn: String? = null

    @Expose
    @SerializedName("newsCountExtraTc")
    private var newsCountExtraTc: String? = null

    @Expose
    @SerializedName("newsCountExtraSc")
    private var newsCountExtraSc: String? = null

    fun getNewsCountExtra(language: Int): String? =
        byLanguage(language, newsCountExtraEn, newsCountExtraTc, newsCountExtraSc)

    @Expose
    @SerializedName("newsCountMainEn")
    private var newsCountMainEn: String? = null

    @Expose
    @SerializedName("newsCountMainTc")
    private var newsCountMainTc: String? = null

    @Expose
    @SerializedName("newsCountMainSc")
    private var newsCountMainSc: String? = null

    /**
     * getNewsCountMain follows byLanguage. It never adds up the other news counts or falls back to
     * them.
     */
    fun getNewsCountMain(language: Int): String? =
        byLanguage(language, newsCountMainEn, newsCountMainTc, newsCountMainSc)

    @Expose
    @SerializedName("newsCountMoreEn")
    private var newsCountMoreEn: String? = null

    @Expose
    @SerializedName("newsCountMoreTc")
    private var newsCountMoreTc: String? = null

    @Expose
    @SerializedName("newsCountMoreSc")
    private var newsCountMoreSc: String? = null

    fun getNewsCountMore(language: Int): String? =
        byLanguage(language, newsCountMoreEn, newsCountMoreTc, newsCountMoreSc)

    @Expose
    @SerializedName("newsCountOtherEn")
    private var newsCountOtherEn: String? = null

    @Expose
    @SerializedName("newsCountOtherTc")
    private var newsCountOtherTc: String? = null

    @Expose
    @SerializedName("newsCountOtherSc")
    private var newsCountOtherSc: String? = null

    fun getNewsCountOther(language: Int): String? =
        byLanguage(language, newsCountOtherEn, newsCountOtherTc, newsCountOtherSc)

    @Expose
    @SerializedName("newsCountRelatedEn")
    private var newsCountRelatedEn: String? = null

    @Expose
    @SerializedName("newsCountRelatedTc")
    private var newsCountRelatedTc: String? = null

    @Expose
    @SerializedName("newsCountRelatedSc")
    private var newsCountRelatedSc: String? = null

    fun getNewsCountRelated(language: Int): String? =
        byLanguage(language, newsCountRelatedEn, newsCountRelatedTc, newsCountRelatedSc)

    /**
     * officialClose is separate from prevClose and delayedPrevClose. Each getter returns only its
     * own field.
     */
    @Expose
    @SerializedName("officialClose")
    private var officialClose: String? = null

    fun getOfficialClose(): String? = officialClose

    @Expose
    @SerializedName("oneMonthHigh")
    private var oneMonthHigh: String? = null

    fun getOneMonthHigh(): String? = oneMonthHigh

    @Expose
    @SerializedName("oneMonthLow")
    private var oneMonthLow: String? = null

    fun getOneMonthLow(): String? = oneMonthLow

    /**
     * Kotlin's `open` modifier keyword is allowed as a property name here because it is only a
     * soft keyword. The getter getOpen reads it like any other field.
     */
    @Expose
    @SerializedName("open")
    private var open: String? = null

    fun getOpen(): String? = open

    /**
     * outboundEligible and outboundEligibleSzhk are two keys read independently. Neither getter
     * combines them.
     */
    @Expose
    @SerializedName("outboundEligible")
    private var outboundEligible: String? = null

    fun getOutboundEligible(): String? = outboundEligible

    @Expose
    @SerializedName("outboundEligibleSzhk")
    private var outboundEligibleSzhk: String? = null

    fun getOutboundEligibleSzhk(): String? = outboundEligibleSzhk

    @Expose
    @SerializedName("outstandingPct")
    private var outstandingPct: String? = null

    fun getOutstandingPct(): String? = outstandingPct

    @Expose
    @SerializedName("outstandingQty")
    private var outstandingQty: String? = null

    fun getOutstandingQty(): String? = outstandingQty

    /**
     * The pos keys parallel the cas keys, with buy and sell price bounds added. Like the cas set,
     * they are independent fields, and no bound is checked against another.
     */
    @Expose
    @SerializedName("posBuyLowerPrice")
    private var posBuyLowerPrice: String? = null

    fun getPosBuyLowerPrice(): String? = posBuyLowerPrice

    @Expose
    @SerializedName("posBuyUpperPrice")
    private var posBuyUpperPrice: String? = null

    fun getPosBuyUpperPrice(): String? = posBuyUpperPrice

    @Expose
    @SerializedName("posEligible")
    private var posEligible: String? = null

    fun getPosEligible(): String? = posEligible

    @Expose
    @SerializedName("posOrderImbalanceDirection")
    private var posOrderImbalanceDirection: String? = null

    fun getPosOrderImbalanceDirection(): String? = posOrderImbalanceDirection

    @Expose
    @SerializedName("posOrderImbalanceQuantity")
    private var posOrderImbalanceQuantity: String? = null

    fun getPosOrderImbalanceQuantity(): String? = posOrderImbalanceQuantity

    @Expose
    @SerializedName("posReferencePrice")
    private var posReferencePrice: String? = null

    fun getPosReferencePrice(): String? = posReferencePrice

    @Expose
    @SerializedName("posSellLowerPrice")
    private var posSellLowerPrice: String? = null

    fun getPosSellLowerPrice(): String? = posSellLowerPrice

    @Expose
    @SerializedName("posSellUpperPrice")
    private var posSellUpperPrice: String? = null

    fun getPosSellUpperPrice(): String? = posSellUpperPrice

    @Expose
    @SerializedName("premium")
    private var premium: String? = null

    fun getPremium(): String? = premium

    @Expose
    @SerializedName("prevClose")
    private var prevClose: String? = null

    fun getPrevClose(): String? = prevClose

    @Expose
    @SerializedName("recordHigh")
    private var recordHigh: String? = null

    fun getRecordHigh(): String? = recordHigh

    @Expose
    @SerializedName("recordLow")
    private var recordLow: String? = null

    fun getRecordLow(): String? = recordLow

    @Expose
    @SerializedName("remainingDay")
    private var remainingDay: String? = null

    fun getRemainingDay(): String? = remainingDay

    /**
     * secondDescription is distinct from description2 above. Swapping getters between the two
     * would silently read a different JSON key.
     */
    @Expose
    @SerializedName("secondDescriptionEn")
    private var secondDescriptionEn: String? = null

    @Expose
    @SerializedName("secondDescriptionTc")
    private var secondDescriptionTc: String? = null

    @Expose
    @SerializedName("secondDescriptionSc")
    private var secondDescriptionSc: String? = null

    /**
     * getSecondDescription(2) returns secondDescriptionTc, not secondDescriptionSc.
     */
    fun getSecondDescription(language: Int): String? =
        byLanguage(language, secondDescriptionEn, secondDescriptionTc, secondDescriptionSc)

    @Expose
    @SerializedName("secondNewsCountEn")
    private var secondNewsCountEn: String? = null

    @Expose
    @SerializedName("secondNewsCountTc")
    private var secondNewsCountTc: String? = null

    @Expose
    @SerializedName("secondNewsCountSc")
    private var secondNewsCountSc: String? = null

    fun getSecondNewsCount(language: Int): String? =
        byLanguage(language, secondNewsCountEn, secondNewsCountTc, secondNewsCountSc)

    @Expose
    @SerializedName("securityType")
    private var securityType: String? = null

    fun getSecurityType(): String? = securityType

    @Expose
    @SerializedName("sharesIssued")
    private var sharesIssued: String? = null

    fun getSharesIssued(): String? = sharesIssued

    @Expose
    @SerializedName("sharesOutstanding")
    private var sharesOutstanding: String? = null

    fun getSharesOutstanding(): String? = sharesOutstanding

    /**
     * shortSell, shortSellDateTime and shortSellPct are three keys. The percentage is taken as
     * given, not computed from shortSell and a volume.
     */
    @Expose
    @SerializedName("shortSell")
    private var shortSell: String? = null

    fun getShortSell(): String? = shortSell

    @Expose
    @SerializedName("shortSellDateTime")
    private var shortSellDateTime: String? = null

    fun getShortSellDateTime(): String? = shortSellDateTime

    @Expose
    @SerializedName("shortSellPct")
    private var shortSellPct: String? = null

    fun getShortSellPct(): String? = shortSellPct

    @Expose
    @SerializedName("sixMonthHigh")
    private var sixMonthHigh: String? = null

    fun getSixMonthHigh(): String? = sixMonthHigh

    @Expose
    @SerializedName("sixMonthLow")
    private var sixMonthLow: String? = null

    fun getSixMonthLow(): String? = sixMonthLow

    @Expose
    @SerializedName("sixthNewsCountEn")
    private var sixthNewsCountEn: String? = null

    @Expose
    @SerializedName("sixthNewsCountTc")
    private var sixthNewsCountTc: String? = null

    @Expose
    @SerializedName("sixthNewsCountSc")
    private var sixthNewsCountSc: String? = null

    fun getSixthNewsCount(language: Int): String? =
        byLanguage(language, sixthNewsCountEn, sixthNewsCountTc, sixthNewsCountSc)

    @Expose
    @SerializedName("strike")
    private var strike: String? = null

    fun getStrike(): String? = strike

    @Expose
    @SerializedName("suspendFlag")
    private var suspendFlag: String? = null

    fun getSuspendFlag(): String? = suspendFlag

    @Expose
    @SerializedName("suspension")
    private var suspension: String? = null

    fun getSuspension(): String? = suspension

    /**
     * symbol, stockCode, usCode and linkedSymbol are four separate keys. No getter falls back from
     * one to another when its field is null.
     */
    @Expose
    @SerializedName("symbol")
    private var symbol: String? = null

    fun getSymbol(): String? = symbol

    @Expose
    @SerializedName("thirdNewsCountEn")
    private var thirdNewsCountEn: String? = null

    @Expose
    @SerializedName("thirdNewsCountTc")
    private var thirdNewsCountTc: String? = null

    @Expose
    @SerializedName("thirdNewsCountSc")
    private var thirdNewsCountSc: String? = null

    fun getThirdNewsCount(language: Int): String? =
        byLanguage(language, thirdNewsCountEn, thirdNewsCountTc, thirdNewsCountSc)

    @Expose
    @SerializedName("threeMonthHigh")
    private var threeMonthHigh: String? = null

    fun getThreeMonthHigh(): String? = threeMonthHigh

    @Expose
    @SerializedName("threeMonthLow")
    private var threeMonthLow: String? = null

    fun getThreeMonthLow(): String? = threeMonthLow

    @Expose
    @SerializedName("threeYearHigh")
    private var threeYearHigh: String? = null

    fun getThreeYearHigh(): String? = threeYearHigh

    @Expose
    @SerializedName("threeYearLow")
    private var threeYearLow: String? = null

    fun getThreeYearLow(): String? = threeYearLow

    /**
     * The five trade tickers are numbered keys like the ask and bid levels. Each is read through
     * its own getter, and any one may be null alone.
     */
    @Expose
    @SerializedName("tradeTicker1")
    private var tradeTicker1: String? = null

    fun getTradeTicker1(): String? = tradeTicker1

    @Expose
    @SerializedName("tradeTicker2")
    private var tradeTicker2: String? = null

    fun getTradeTicker2(): String? = tradeTicker2

    @Expose
    @SerializedName("tradeTicker3")
    private var tradeTicker3: String? = null

    fun getTradeTicker3(): String? = tradeTicker3

    @Expose
    @SerializedName("tradeTicker4")
    private var tradeTicker4: String? = null

    fun getTradeTicker4(): String? = tradeTicker4

    @Expose
    @SerializedName("tradeTicker5")
    private var tradeTicker5: String? = null

    fun getTradeTicker5(): String? = tradeTicker5

    @Expose
    @SerializedName("tradingSessions")
    private var tradingSessions: String? = null

    fun getTradingSessions(): String? = tradingSessions

    /**
     * turnover and volume (further down) are independent text fields. Neither is derived from the
     * other.
     */
    @Expose
    @SerializedName("turnover")
    private var turnover: String? = null

    fun getTurnover(): String? = turnover

    /**
     * underlyingIndex and underlyingIndexDesp are two language triples with separate getters.
     * usEtfUnderlyingIndexDesp is a single-language key read without byLanguage.
     */
    @Expose
    @SerializedName("underlyingIndexEn")
    private var underlyingIndexEn: String? = null

    @Expose
    @SerializedName("underlyingIndexTc")
    private var underlyingIndexTc: String? = null

    @Expose
    @SerializedName("underlyingIndexSc")
    private var underlyingIndexSc: String? = null

    fun getUnderlyingIndex(language: Int): String? =
        byLanguage(language, underlyingIndexEn, underlyingIndexTc, underlyingIndexSc)

    @Expose
    @SerializedName("underlyingIndexDespEn")
    private var underlyingIndexDespEn: String? = null

    @Expose
    @SerializedName("underlyingIndexDespTc")
    private var underlyingIndexDespTc: String? = null

    @Expose
    @SerializedName("underlyingIndexDespSc")
    private var underlyingIndexDespSc: String? = null

    fun getUnderlyingIndexDesp(language: Int): String? =
        byLanguage(language, underlyingIndexDespEn, underlyingIndexDespTc, underlyingIndexDespSc)

    /**
     * underlyingQuotes follows the same list rules as the linked-quote lists. It is null when
     * absent and is returned as the live list object.
     */
    @Expose
    @SerializedName("underlyingQuotes")
    private var underlyingQuotes: ArrayList<StockGroup>? = null

    fun getUnderlyingQuotes(): ArrayList<StockGroup>? = underlyingQuotes

    @Expose
    @SerializedName("upSuspensionPrice")
    private var upSuspensionPrice: String? = null

    fun getUpSuspensionPrice(): String? = upSuspensionPrice

    @Expose
    @SerializedName("upperStrike")
    private var upperStrike: String? = null

    fun getUpperStrike(): String? = upperStrike

    /**
     * Keys with the us prefix never fall back to their unprefixed counterparts. getUsEps does not
     * consult eps, getUsNav does not consult nav, and getUsPrevClose does not consult prevClose.
     */
    @Expose
    @SerializedName("usCurrency")
    private var usCurrency: String? = null

    fun getUsCurrency(): String? = usCurrency

    @Expose
    @SerializedName("usDividend")
    private var usDividend: String? = null

    fun getUsDividend(): String? = usDividend

    @Expose
    @SerializedName("usEps")
    private var usEps: String? = null

    fun getUsEps(): String? = usEps

    @Expose
    @SerializedName("usEtfDividend")
    private var usEtfDividend: String? = null

    fun getUsEtfDividend(): String? = usEtfDividend

    @Expose
    @SerializedName("usEtfDividendTtm")
    private var usEtfDividendTtm: String? = null

    fun getUsEtfDividendTtm(): String? = usEtfDividendTtm

    @Expose
    @SerializedName("usEtfIssuer")
    private var usEtfIssuer: String? = null

    fun getUsEtfIssuer(): String? = usEtfIssuer

    @Expose
    @SerializedName("usEtfNav")
    private var usEtfNav: String? = null

    fun getUsEtfNav(): String? = usEtfNav

    @Expose
    @SerializedName("usEtfNavCurrency")
    private var usEtfNavCurrency: String? = null

    fun getUsEtfNavCurrency(): String? = usEtfNavCurrency

    @Expose
    @SerializedName("usEtfNavDate")
    private var usEtfNavDate: String? = null

    fun getUsEtfNavDate(): String? = usEtfNavDate

    @Expose
    @SerializedName("usEtfNetAsset")
    private var usEtfNetAsset: String? = null

    fun getUsEtfNetAsset(): String? = usEtfNetAsset

    @Expose
    @SerializedName("usEtfNetExpenseRatio")
    private var usEtfNetExpenseRatio: String? = null

    fun getUsEtfNetExpenseRatio(): String? = usEtfNetExpenseRatio

    @Expose
    @SerializedName("usEtfUnderlyingIndexDesp")
    private var usEtfUnderlyingIndexDesp: String? = null

    fun getUsEtfUnderlyingIndexDesp(): String? = usEtfUnderlyingIndexDesp

    @Expose
    @SerializedName("usMarketStatus")
    private var usMarketStatus: String? = null

    fun getUsMarketStatus(): String? = usMarketStatus

    @Expose
    @SerializedName("usNav")
    private var usNav: String? = null

    fun getUsNav(): String? = usNav

    @Expose
    @SerializedName("usNavCurrency")
    private var usNavCurrency: String? = null

    fun getUsNavCurrency(): String? = usNavCurrency

    @Expose
    @SerializedName("usNavDate")
    private var usNavDate: String? = null

    fun getUsNavDate(): String? = usNavDate

    @Expose
    @SerializedName("usPe")
    private var usPe: String? = null

    fun getUsPe(): String? = usPe

    /**
     * The usPost and usPre groups each carry high, last, low, open, timestamp, turnover and volume
     * as separate keys. Each group may be absent as a whole or in part.
     */
    @Expose
    @SerializedName("usPostHigh")
    private var usPostHigh: String? = null

    fun getUsPostHigh(): String? = usPostHigh

    @Expose
    @SerializedName("usPostLast")
    private var usPostLast: String? = null

    fun getUsPostLast(): String? = usPostLast

    @Expose
    @SerializedName("usPostLow")
    private var usPostLow: String? = null

    fun getUsPostLow(): String? = usPostLow

    @Expose
    @SerializedName("usPostOpen")
    private var usPostOpen: String? = null

    fun getUsPostOpen(): String? = usPostOpen

    @Expose
    @SerializedName("usPostTimestamp")
    private var usPostTimestamp: String? = null

    fun getUsPostTimestamp(): String? = usPostTimestamp

    @Expose
    @SerializedName("usPostTurnover")
    private var usPostTurnover: String? = null

    fun getUsPostTurnover(): String? = usPostTurnover

    @Expose
    @SerializedName("usPostVolume")
    private var usPostVolume: String? = null

    fun getUsPostVolume(): String? = usPostVolume

    @Expose
    @SerializedName("usPreHigh")
    private var usPreHigh: String? = null

    fun getUsPreHigh(): String? = usPreHigh

    @Expose
    @SerializedName("usPreLast")
    private var usPreLast: String? = null

    fun getUsPreLast(): String? = usPreLast

    @Expose
    @SerializedName("usPreLow")
    private var usPreLow: String? = null

    fun getUsPreLow(): String? = usPreLow

    @Expose
    @SerializedName("usPreOpen")
    private var usPreOpen: String? = null

    fun getUsPreOpen(): String? = usPreOpen

    @Expose
    @SerializedName("usPreTimestamp")
    private var usPreTimestamp: String? = null

    fun getUsPreTimestamp(): String? = usPreTimestamp

    @Expose
    @SerializedName("usPreTurnover")
    private var usPreTurnover: String? = null

    fun getUsPreTurnover(): String? = usPreTurnover

    @Expose
    @SerializedName("usPreVolume")
    private var usPreVolume: String? = null

    fun getUsPreVolume(): String? = usPreVolume

    @Expose
    @SerializedName("usPrevClose")
    private var usPrevClose: String? = null

    fun getUsPrevClose(): String? = usPrevClose

    @Expose
    @SerializedName("usYield")
    private var usYield: String? = null

    fun getUsYield(): String? = usYield

    /**
     * vcmData and vcmEligible are plain text fields read as given.
     */
    @Expose
    @SerializedName("vcmData")
    private var vcmData: String? = null

    fun getVcmData(): String? = vcmData

    @Expose
    @SerializedName("vcmEligible")
    private var vcmEligible: String? = null

    fun getVcmEligible(): String? = vcmEligible

    @Expose
    @SerializedName("volume")
    private var volume: String? = null

    fun getVolume(): String? = volume

    @Expose
    @SerializedName("warrantType")
    private var warrantType: String? = null

    fun getWarrantType(): String? = warrantType

    @Expose
    @SerializedName("warrantsExoticTypeEn")
    private var warrantsExoticTypeEn: String? = null

    @Expose
    @SerializedName("warrantsExoticTypeTc")
    private var warrantsExoticTypeTc: String? = null

    @Expose
    @SerializedName("warrantsExoticTypeSc")
    private var warrantsExoticTypeSc: String? = null

    /**
     * getWarrantsExoticType uses byLanguage, so getWarrantsExoticType(3) is null.
     */
    fun getWarrantsExoticType(language: Int): String? =
        byLanguage(language, warrantsExoticTypeEn, warrantsExoticTypeTc, warrantsExoticTypeSc)

    @Expose
    @SerializedName("stockCode")
    private var stockCode: String? = null

    fun getStockCode(): String? = stockCode

    @Expose
    @SerializedName("usCode")
    private var usCode: String? = null

    fun getUsCode(): String? = usCode

    /**
     * This accessor is named quote(), not getQuote(). Kotlin allows the function and the private
     * property to share the name because the property has no generated accessor. Renaming either
     * must keep callers in step.
     */
    @Expose
    @SerializedName("quote")
    private var quote: String? = null

    fun quote(): String? = quote

    /**
     * altName is a language triple separate from name, and getName never falls back to it.
     */
    @Expose
    @SerializedName("altNameEn")
    private var altNameEn: String? = null

    @Expose
    @SerializedName("altNameTc")
    private var altNameTc: String? = null

    @Expose
    @SerializedName("altNameSc")
    private var altNameSc: String? = null

    fun getAltName(language: Int): String? = byLanguage(language, altNameEn, altNameTc, altNameSc)

    /**
     * The count triples from here to the end (headline, announcement, report, comment, bulletin,
     * filing, iis and iisRa) all resolve through byLanguage. Each returns null for an index
     * outside 0 to 2.
     */
    @Expose
    @SerializedName("headlineCountEn")
    private var headlineCountEn: String? = null

    @Expose
    @SerializedName("headlineCountTc")
    private var headlineCountTc: String? = null

    @Expose
    @SerializedName("headlineCountSc")
    private var headlineCountSc: String? = null

    fun getHeadlineCount(language: Int): String? =
        byLanguage(language, headlineCountEn, headlineCountTc, headlineCountSc)

    @Expose
    @SerializedName("announcementCountEn")
    private var announcementCountEn: String? = null

    @Expose
    @SerializedName("announcementCountTc")
    private var announcementCountTc: String? = null

    @Expose
    @SerializedName("announcementCountSc")
    private var announcementCountSc: String? = null

    fun getAnnouncementCount(language: Int): String? =
        byLanguage(language, announcementCountEn, announcementCountTc, announcementCountSc)

    @Expose
    @SerializedName("reportCountEn")
    private var reportCountEn: String? = null

    @Expose
    @SerializedName("reportCountTc")
    private var reportCountTc: String? = null

    @Expose
    @SerializedName("reportCountSc")
    private var reportCountSc: String? = null

    fun getReportCount(language: Int): String? =
        byLanguage(language, reportCountEn, reportCountTc, reportCountSc)

    @Expose
    @SerializedName("commentCountEn")
    private var commentCountEn: String? = null

    @Expose
    @SerializedName("commentCountTc")
    private var commentCountTc: String? = null

    @Expose
    @SerializedName("commentCountSc")
    private var commentCountSc: String? = null

    /**
     * For example, getCommentCount(1) returns commentCountSc and getCommentCount(0) returns
     * commentCountEn.
     */
    fun getCommentCount(language: Int): String? =
        byLanguage(language, commentCountEn, commentCountTc, commentCountSc)

    @Expose
    @SerializedName("bulletinCountEn")
    private var bulletinCountEn: String? = null

    @Expose
    @SerializedName("bulletinCountTc")
    private var bulletinCountTc: String? = null

    @Expose
    @SerializedName("bulletinCountSc")
    private var bulletinCountSc: String? = null

    fun getBulletinCount(language: Int): String? =
        byLanguage(language, bulletinCountEn, bulletinCountTc, bulletinCountSc)

    @Expose
    @SerializedName("filingCountEn")
    private var filingCountEn: String? = null

    @Expose
    @SerializedName("filingCountTc")
    private var filingCountTc: String? = null

    @Expose
    @SerializedName("filingCountSc")
    private var filingCountSc: String? = null

    fun getFilingCount(language: Int): String? =
        byLanguage(language, filingCountEn, filingCountTc, filingCountSc)

    @Expose
    @SerializedName("iisCountEn")
    private var iisCountEn: String? = null

    @Expose
    @SerializedName("iisCountTc")
    private var iisCountTc: String? = null

    @Expose
    @SerializedName("iisCountSc")
    private var iisCountSc: String? = null

    fun getIisCount(language: Int): String? =
        byLanguage(language, iisCountEn, iisCountTc, iisCountSc)

    @Expose
    @SerializedName("iisRaCountEn")
    private var iisRaCountEn: String? = null

    @Expose
    @SerializedName("iisRaCountTc")
    private var iisRaCountTc: String? = null

    @Expose
    @SerializedName("iisRaCountSc")
    private var iisRaCountSc: String? = null

    /**
     * getIisRaCount reads the iisRa triple only and never the iis triple just above it.
     */
    fun getIisRaCount(language: Int): String? =
        byLanguage(language, iisRaCountEn, iisRaCountTc, iisRaCountSc)
}
