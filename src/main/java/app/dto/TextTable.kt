package app.dto

import app.schema.FieldSpecs
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson model of text entries, each keyed by its id.
 */
class TextTable : FieldSpecs() {

    @Expose
    @SerializedName("s159")
    private var textS159: String? = null

    @Expose
    @SerializedName("s160")
    private var textS160: String? = null

    @Expose
    @SerializedName("s161")
    private var textS161: String? = null

    @Expose
    @SerializedName("s162")
    private var textS162: String? = null

    @Expose
    @SerializedName("s163")
    private var textS163: String? = null

    @Expose
    @SerializedName("s164")
    private var textS164: String? = null

    @Expose
    @SerializedName("s1232")
    private var textS1232: String? = null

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

    @Expose
    @SerializedName("s1002")
    private var textS1002: String? = null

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
     * The r keys reuse the numbers 159–164 of the s keys but are separate entries with their own
     * values.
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
     * Index 1 gives s160 and 0 gives s161. Every other value, including negatives and 2 or more,
     * falls back to s159, so an out-of-range position never throws.
     */
    fun getTextByIndex(position: Int): String? {
        when (position) {
            1 -> return textS160
            0 -> return textS161
            else -> return textS159
        }
    }

    /**
     * Same scheme as getTextByIndex: 1 gives s163, 0 gives s164, and anything else gives s162.
     */
    fun getOtherTextByIndex(position: Int): String? {
        when (position) {
            1 -> return textS163
            0 -> return textS164
            else -> return textS162
        }
    }

    /**
     * Read-only views of the parsed values; any of them may be null.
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

    fun getTextR159(): String? = textR159

    fun getTextR160(): String? = textR160

    fun getTextR161(): String? = textR161

    fun getTextR162(): String? = textR162

    fun getTextR163(): String? = textR163

    fun getTextR164(): String? = textR164
}
