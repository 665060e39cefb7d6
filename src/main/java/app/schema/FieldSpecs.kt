/*
 * Holds one JSON record that Gson fills field by field from the keys named in @SerializedName, and
 * hands the values out through getters. Every scalar slot is a nullable String; the list slots
 * hold StockGroup items and are returned by reference, not copied. Many r-keys also accept a
 * d-spelling, so either key lands in the same field. The indexed getters map 0, 1 and any other
 * integer onto three related fields, and the r/d selectors choose between paired fields by what
 * CountParser.parse makes of s134. Getters return nothing but null until Gson has populated the
 * instance.
 */
package app.schema

import java.util.ArrayList
import convert.CountParser
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The class has no explicit constructor, so Gson can run the no-arg constructor, and each
 * initializer leaves a field null. Keys absent from the JSON, or present with JSON null, therefore
 * stay null. Every field is private, so a subclass of this open class can read values only through
 * the getters below. Gson's string adapter also accepts JSON numbers and booleans in these String
 * slots and stores their text.
 */
open class FieldSpecs {
    @SerializedName("s26")
    @Expose
    private var s26: String? = null

    @SerializedName("s82")
    @Expose
    private var s82: String? = null

    /**
     * Either "r3" or "d3" in the JSON is read into this one field, but serialization always writes
     * "r3". If one object carries both keys, the value that appears later in the object overwrites
     * the earlier one. For example, {"d3":"a","r3":"b"} leaves r3 as "b", while
     * {"r3":"b","d3":"a"} leaves it as "a". The same rule holds for every field declared with an
     * alternate.
     */
    @SerializedName(value = "r3", alternate = ["d3"])
    @Expose
    private var r3: String? = null

    @SerializedName(value = "r55", alternate = ["d55"])
    @Expose
    private var r55: String? = null

    @SerializedName(value = "r121", alternate = ["d121"])
    @Expose
    private var r121: String? = null

    /**
     * r190 is what getR189At returns for index 1, while r189, declared further down, covers every
     * other non-zero index.
     */
    @SerializedName(value = "r190", alternate = ["d190"])
    @Expose
    private var r190: String? = null

    @SerializedName("s27")
    @Expose
    private var s27: String? = null

    @SerializedName("s83")
    @Expose
    private var s83: String? = null

    @SerializedName(value = "r4", alternate = ["d4"])
    @Expose
    private var r4: String? = null

    @SerializedName(value = "r56", alternate = ["d56"])
    @Expose
    private var r56: String? = null

    @SerializedName(value = "r122", alternate = ["d122"])
    @Expose
    private var r122: String? = null

    /**
     * getR191At returns r191 for any index other than 0 and 1, negatives included.
     */
    @SerializedName(value = "r191", alternate = ["d191"])
    @Expose
    private var r191: String? = null

    @SerializedName("s31")
    @Expose
    private var s31: String? = null

    @SerializedName("s84")
    @Expose
    private var s84: String? = null

    @SerializedName(value = "r5", alternate = ["d5"])
    @Expose
    private var r5: String? = null

    @SerializedName(value = "r57", alternate = ["d57"])
    @Expose
    private var r57: String? = null

    @SerializedName(value = "r123", alternate = ["d123"])
    @Expose
    private var r123: String? = null

    /**
     * getR191At returns r192 for index 1.
     */
    @SerializedName(value = "r192", alternate = ["d192"])
    @Expose
    private var r192: String? = null

    @SerializedName("s32")
    @Expose
    private var s32: String? = null

    /**
     * s101, s102 and s103 are read as a trio by getS103At, in descending order: index 0 gives
     * s103, index 1 gives s102 and any other index gives s101.
     */
    @SerializedName("s101")
    @Expose
    private var s101: String? = null

    @SerializedName(value = "r6", alternate = ["d6"])
    @Expose
    private var r6: String? = null

    @SerializedName(value = "r58", alternate = ["d58"])
    @Expose
    private var r58: String? = null

    @SerializedName(value = "r124", alternate = ["d124"])
    @Expose
    private var r124: String? = null

    /**
     * A plain single-name key: only "c4" fills it, with no alternate spelling.
     */
    @SerializedName("c4")
    @Expose
    private var c4: String? = null

    @SerializedName("s33")
    @Expose
    private var s33: String? = null

    @SerializedName("s102")
    @Expose
    private var s102: String? = null

    @SerializedName(value = "r7", alternate = ["d7"])
    @Expose
    private var r7: String? = null

    @SerializedName(value = "r59", alternate = ["d59"])
    @Expose
    private var r59: String? = null

    @SerializedName(value = "r125", alternate = ["d125"])
    @Expose
    private var r125: String? = null

    @SerializedName("c5")
    @Expose
    private var c5: String? = null

    @SerializedName("s34")
    @Expose
    private var s34: String? = null

    @SerializedName("s103")
    @Expose
    private var s103: String? = null

    @SerializedName(value = "r8", alternate = ["d8"])
    @Expose
    private var r8: String? = null

    @SerializedName(value = "r60", alternate = ["d60"])
    @Expose
    private var r60: String? = null

    @SerializedName(value = "r126", alternate = ["d126"])
    @Expose
    private var r126: String? = null

    @SerializedName("c6")
    @Expose
    private var c6: String? = null

    @SerializedName("s35")
    @Expose
    private var s35: String? = null

    @SerializedName("s104")
    @Expose
    private var s104: String? = null

    @SerializedName(value = "r9", alternate = ["d9"])
    @Expose
    private var r9: String? = null

    @SerializedName(value = "r61", alternate = ["d61"])
    @Expose
    private var r61: String? = null

    @SerializedName(value = "r127", alternate = ["d127"])
    @Expose
    private var r127: String? = null

    /**
     * Gson builds an ArrayList for this slot and reads each element as a StockGroup. An empty JSON
     * array gives an empty list, while an absent key or JSON null leaves the field null, so
     * callers must handle both cases.
     */
    @SerializedName("hk")
    @Expose
    private var hk: ArrayList<StockGroup>? = null

    @SerializedName("s36")
    @Expose
    private var s36: String? = null

    @SerializedName("s105")
    @Expose
    private var s105: String? = null

    @SerializedName(value = "r10", alternate = ["d10"])
    @Expose
    private var r10: String? = null

    @SerializedName(value = "r62", alternate = ["d62"])
    @Expose
    private var r62: String? = null

    @SerializedName(value = "r128", alternate = ["d128"])
    @Expose
    private var r128: String? = null

    /**
     * Read the same way as hk: null when the key is absent, and an empty list for an empty array.
     */
    @SerializedName("sz")
    @Expose
    private var sz: ArrayList<StockGroup>? = null

    @SerializedName("s37")
    @Expose
    private var s37: String? = null

    /**
     * s106, s107 and s108 are the trio behind getS108At; index 0 gives s108 and index 1 gives
     * s107.
     */
    @SerializedName("s106")
    @Expose
    private var s106: String? = null

    @SerializedName(value = "r11", alternate = ["d11"])
    @Expose
    private var r11: String? = null

    @SerializedName(value = "r63", alternate = ["d63"])
    @Expose
    private var r63: String? = null

    @SerializedName(value = "r129", alternate = ["d129"])
    @Expose
    private var r129: String? = null

    /**
     * Another StockGroup list, handled by Gson the same way as hk and sz.
     */
    @SerializedName("sh")
    @Expose
    private var sh: ArrayList<StockGroup>? = null

    @SerializedName("s40")
    @Expose
    private var s40: String? = null

    /**
     * getS108At returns s107 only for index 1.
     */
    @SerializedName("s107")
    @Expose
    private var s107: String? = null

    @SerializedName(value = "r12", alternate = ["d12"])
    @Expose
    private var r12: String? = null

    @SerializedName(value = "r64", alternate = ["d64"])
    @Expose
    private var r64: String? = null

    @SerializedName(value = "r130", alternate = ["d130"])
    @Expose
    private var r130: String? = null

    /**
     * Another StockGroup list; getUs returns this very list.
     */
    @SerializedName("us")
    @Expose
    private var us: ArrayList<StockGroup>? = null

    @SerializedName("s41")
    @Expose
    private var s41: String? = null

    /**
     * getS108At returns s108 for index 0; s106 covers every index other than 0 and 1.
     */
    @SerializedName("s108")
    @Expose
    private var s108: String? = null

    @SerializedName(value = "r13", alternate = ["d13"])
    @Expose
    private var r13: String? = null

    @SerializedName(value = "r65", alternate = ["d65"])
    @Expose
    private var r65: String? = null

    @SerializedName(value = "r131", alternate = ["d131"])
    @Expose
    private var r131: String? = null

    /**
     * A StockGroup list filled only from the key "underlying", which has no alternate spelling.
     */
    @SerializedName("underlying")
    @Expose
    private var underlying: ArrayList<StockGroup>? = null

    @SerializedName("s42")
    @Expose
    private var s42: String? = null

    @SerializedName("s110")
    @Expose
    private var s110: String? = null

    @SerializedName(value = "r14", alternate = ["d14"])
    @Expose
    private var r14: String? = null

    @SerializedName(value = "r66", alternate = ["d66"])
    @Expose
    private var r66: String? = null

    /**
     * r133, r134 and r135 are read together by getR135At: index 0 gives r135, index 1 gives r134
     * and any other index gives r133.
     */
    @SerializedName(value = "r133", alternate = ["d133"])
    @Expose
    private var r133: String? = null

    @SerializedName("s43")
    @Expose
    private var s43: String? = null

    @SerializedName("s111")
    @Expose
    private var s111: String? = null

    @SerializedName(value = "r15", alternate = ["d15"])
    @Expose
    private var r15: String? = null

    @SerializedName(value = "r67", alternate = ["d67"])
    @Expose
    private var r67: String? = null

    @SerializedName(value = "r134", alternate = ["d134"])
    @Expose
    private var r134: String? = null

    @SerializedName("s44")
    @Expose
    private var s44: String? = null

    @SerializedName("s112")
    @Expose
    private var s112: String? = null

    @SerializedName(value = "r16", alternate = ["d16"])
    @Expose
    private var r16: String? = null

    @SerializedName(value = "r68", alternate = ["d68"])
    @Expose
    private var r68: String? = null

    @SerializedName(value = "r135", alternate = ["d135"])
    @Expose
    private var r135: String? = null

    @SerializedName("s45")
    @Expose
    private var s45: String? = null

    @SerializedName("s114")
    @Expose
    private var s114: String? = null

    @SerializedName(value = "r17", alternate = ["d17"])
    @Expose
    private var r17: String? = null

    @SerializedName(value = "r69", alternate = ["d69"])
    @Expose
    private var r69: String? = null

    /**
     * r136, r137 and r138 form the trio behind getR138At, with the same descending mapping as
     * getR135At.
     */
    @SerializedName(value = "r136", alternate = ["d136"])
    @Expose
    private var r136: String? = null

    @SerializedName("s46")
    @Expose
    private var s46: String? = null

    @SerializedName("s115")
    @Expose
    private var s115: String? = null

    @SerializedName(value = "r18", alternate = ["d18"])
    @Expose
    private var r18: String? = null

    @SerializedName(value = "r70", alternate = ["d70"])
    @Expose
    private var r70: String? = null

    @SerializedName(value = "r137", alternate = ["d137"])
    @Expose
    private var r137: String? = null

    @SerializedName("s47")
    @Expose
    private var s47: String? = null

    @SerializedName("s121")
    @Expose
    private var s121: String? = null

    @SerializedName(value = "r19", alternate = ["d19"])
    @Expose
    private var r19: String? = null

    @SerializedName(value = "r71", alternate = ["d71"])
    @Expose
    private var r71: String? = null

    @SerializedName(value = "r138", alternate = ["d138"])
    @Expose
    private var r138: String? = null

    @SerializedName("s48")
    @Expose
    private var s48: String? = null

    @SerializedName("s116")
    @Expose
    private var s116: String? = null

    @SerializedName(value = "r20", alternate = ["d20"])
    @Expose
    private var r20: String? = null

    @SerializedName(value = "r72", alternate = ["d72"])
    @Expose
    private var r72: String? = null

    @SerializedName(value = "r139", alternate = ["d139"])
    @Expose
    private var r139: String? = null

    @SerializedName("s49")
    @Expose
    private var s49: String? = null

    @SerializedName("s119")
    @Expose
    private var s119: String? = null

    @SerializedName(value = "r21", alternate = ["d21"])
    @Expose
    private var r21: String? = null

    @SerializedName(value = "r73", alternate = ["d73"])
    @Expose
    private var r73: String? = null

    @SerializedName(value = "r140", alternate = ["d140"])
    @Expose
    private var r140: String? = null

    @SerializedName("s50")
    @Expose
    private var s50: String? = null

    @SerializedName("s120")
    @Expose
    private var s120: String? = null

    @SerializedName(value = "r22", alternate = ["d22"])
    @Expose
    private var r22: String? = null

    @SerializedName(value = "r74", alternate = ["d74"])
    @Expose
    private var r74: String? = null

    @SerializedName(value = "r141", alternate = ["d141"])
    @Expose
    private var r141: String? = null

    @SerializedName("s51")
    @Expose
    private var s51: String? = null

    @SerializedName("s122")
    @Expose
    private var s122: String? = null

    @SerializedName(value = "r23", alternate = ["d23"])
    @Expose
    private var r23: String? = null

    @SerializedName(value = "r75", alternate = ["d75"])
    @Expose
    private var r75: String? = null

    @SerializedName(value = "r142", alternate = ["d142"])
    @Expose
    private var r142: String? = null

    @SerializedName("s52")
    @Expose
    private var s52: String? = null

    @SerializedName("s123")
    @Expose
    private var s123: String? = null

    @SerializedName(value = "r24", alternate = ["d24"])
    @Expose
    private var r24: String? = null

    @SerializedName(value = "r76", alternate = ["d76"])
    @Expose
    private var r76: String? = null

    @SerializedName(value = "r149", alternate = ["d149"])
    @Expose
    private var r149: String? = null

    @SerializedName("s53")
    @Expose
    private var s53: String? = null

    /**
     * The raw text of s134 decides the three r/d selectors. Each one passes it to
     * CountParser.parse and takes the r-side only when the result is 0.
     */
    @SerializedName("s134")
    @Expose
    private var s134: String? = null

    @SerializedName(value = "r25", alternate = ["d25"])
    @Expose
    private var r25: String? = null

    @SerializedName(value = "r77", alternate = ["d77"])
    @Expose
    private var r77: String? = null

    @SerializedName(value = "r150", alternate = ["d150"])
    @Expose
    private var r150: String? = null

    @SerializedName("s54")
    @Expose
    private var s54: String? = null

    @SerializedName("s124")
    @Expose
    private var s124: String? = null

    @SerializedName(value = "r26", alternate = ["d26"])
    @Expose
    private var r26: String? = null

    @SerializedName(value = "r78", alternate = ["d78"])
    @Expose
    private var r78: String? = null

    @SerializedName(value = "r151", alternate = ["d151"])
    @Expose
    private var r151: String? = null

    @SerializedName("s55")
    @Expose
    private var s55: String? = null

    @SerializedName("s125")
    @Expose
    private var s125: String? = null

    @SerializedName(value = "r27", alternate = ["d27"])
    @Expose
    private var r27: String? = null

    @SerializedName(value = "r79", alternate = ["d79"])
    @Expose
    private var r79: String? = null

    @SerializedName(value = "r152", alternate = ["d152"])
    @Expose
    private var r152: String? = null

    @SerializedName("s56")
    @Expose
    private var s56: String? = null

    @SerializedName("s126")
    @Expose
    private var s126: String? = null

    @SerializedName(value = "r28", alternate = ["d28"])
    @Expose
    private var r28: String? = null

    @SerializedName(value = "r80", alternate = ["d80"])
    @Expose
    private var r80: String? = null

    @SerializedName(value = "r153", alternate = ["d153"])
    @Expose
    private var r153: String? = null

    @SerializedName("s0")
    @Expose
    private var s0: String? = null
    @SerializedName("s57")
    @Expose
    private var s57: String? = null
    @SerializedName("s127")
    @Expose
    private var s127: String? = null
    @SerializedName(value = "r29", alternate = ["d29"])
    @Expose
    private var r29: String? = null
    @SerializedName(value = "r81", alternate = ["d81"])
    @Expose
    private var r81: String? = null
    @SerializedName(value = "r154", alternate = ["d154"])
    @Expose
    private var r154: String? = null
    @SerializedName("s1")
    @Expose
    private var s1: String? = null
    @SerializedName("s58")
    @Expose
    private var s58: String? = null
    @SerializedName("s128")
    @Expose
    private var s128: String? = null
    @SerializedName(value = "r30", alternate = ["d30"])
    @Expose
    private var r30: String? = null
    @SerializedName(value = "r82", alternate = ["d82"])
    @Expose
    private var r82: String? = null

    @SerializedName(value = "r155", alternate = ["d155"])
    @Expose
    private var r155: String? = null
    /**
     * s2, s3 and s4 are the trio behind getS4At: index 0 gives s4, index 1 gives s3 and any other
     * index gives s2.
     */
    @SerializedName("s2")
    @Expose
    private var s2: String? = null
    @SerializedName("s59")
    @Expose
    private var s59: String? = null
    @SerializedName("s129")
    @Expose
    private var s129: String? = null
    @SerializedName(value = "r31", alternate = ["d31"])
    @Expose
    private var r31: String? = null
    @SerializedName(value = "r83", alternate = ["d83"])
    @Expose
    private var r83: String? = null
    @SerializedName(value = "r166", alternate = ["d166"])
    @Expose
    private var r166: String? = null
    @SerializedName("s3")
    @Expose
    private var s3: String? = null
    @SerializedName("s60")
    @Expose
    private var s60: String? = null
    @SerializedName("s130")
    @Expose
    private var s130: String? = null
    @SerializedName(value = "r32", alternate = ["d32"])
    @Expose
    private var r32: String? = null
    @SerializedName(value = "r94", alternate = ["d94"])
    @Expose
    private var r94: String? = null
    @SerializedName(value = "r167", alternate = ["d167"])
    @Expose
    private var r167: String? = null
    @SerializedName("s4")
    @Expose
    private var s4: String? = null
    @SerializedName("s61")
    @Expose
    private var s61: String? = null
    @SerializedName("s131")
    @Expose
    private var s131: String? = null
    @SerializedName(value = "r33", alternate = ["d33"])
    @Expose
    private var r33: String? = null
    @SerializedName(value = "r95", alternate = ["d95"])
    @Expose
    private var r95: String? = null
    @SerializedName(value = "r168", alternate = ["d168"])
    @Expose
    private var r168: String? = null
    @SerializedName("s5")
    @Expose
    private var s5: String? = null
    @SerializedName("s62")
    @Expose
    private var s62: String? = null
    @SerializedName("s132")
    @Expose
    private var s132: String? = null
    @SerializedName(value = "r34", alternate = ["d34"])
    @Expose
    private var r34: String? = null
    @SerializedName(value = "r96", alternate = ["d96"])
    @Expose
    private var r96: String? = null
    @SerializedName(value = "r169", alternate = ["d169"])
    @Expose
    private var r169: String? = null
    @SerializedName("s6")
    @Expose
    private var s6: String? = null
    @SerializedName("s63")
    @Expose
    private var s63: String? = null
    @SerializedName("s133")
    @Expose
    private var s133: String? = null
    @SerializedName(value = "r35", alternate = ["d35"])
    @Expose
    private var r35: String? = null
    @SerializedName(value = "r97", alternate = ["d97"])
    @Expose
    private var r97: String? = null
    @SerializedName(value = "r170", alternate = ["d170"])
    @Expose
    private var r170: String? = null
    @SerializedName("s7")
    @Expose
    private var s7: String? = null
    @SerializedName("s64")
    @Expose
    private var s64: String? = null
    @SerializedName("s135")
    @Expose
    private var s135: String? = null
    @SerializedName(value = "r36", alternate = ["d36"])
    @Expose
    private var r36: String? = null
    @SerializedName(value = "r98", alternate = ["d98"])
    @Expose
    private var r98: String? = null
    @SerializedName(value = "r171", alternate = ["d171"])
    @Expose
    private var r171: String? = null
    @SerializedName("s8")
    @Expose
    private var s8: String? = null
    @SerializedName("s65")
    @Expose
    private var s65: String? = null
    @SerializedName("s136")
    @Expose
    private var s136: String? = null
    @SerializedName(value = "r37", alternate = ["d37"])
    @Expose
    private var r37: String? = null
    @SerializedName(value = "r99", alternate = ["d99"])
    @Expose
    private var r99: String? = null
    @SerializedName(value = "r172", alternate = ["d172"])
    @Expose
    private var r172: String? = null
    @SerializedName("s9")
    @Expose
    private var s9: String? = null
    @SerializedName("s66")
    @Expose
    private var s66: String? = null
    /**
     * s137, s138 and s139 are read by getS139At: index 0 gives s139, index 1 gives s138 and
     * anything else gives s137.
     */
    @SerializedName("s137")
    @Expose
    private var s137: String? = null
    @SerializedName(value = "r38", alternate = ["d38"])
    @Expose
    private var r38: String? = null
    @SerializedName(value = "r100", alternate = ["d100"])
    @Expose
    private var r100: String? = null
    @SerializedName(value = "r173", alternate = ["d173"])
    @Expose
    private var r173: String? = null
    @SerializedName("s10")
    @Expose
    private var s10: String? = null
    @SerializedName("s67")
    @Expose
    private var s67: String? = null
    @SerializedName("s138")
    @Expose
    private var s138: String? = null
    @SerializedName(value = "r39", alternate = ["d39"])
    @Expose
    private var r39: String? = null
    @SerializedName(value = "r101", alternate = ["d101"])
    @Expose
    private var r101: String? = null
    @SerializedName(value = "r174", alternate = ["d174"])
    @Expose
    private var r174: String? = null
    @SerializedName("s11")
    @Expose
    private var s11: String? = null
    @SerializedName("s68")
    @Expose
    private var s68: String? = null
    @SerializedName("s139")
    @Expose
    private var s139: String? = null
    @SerializedName(value = "r40", alternate = ["d40"])
    @Expose
    private var r40: String? = null
    @SerializedName(value = "r102", alternate = ["d102"])
    @Expose
    private var r102: String? = null
    @SerializedName(value = "r175", alternate = ["d175"])
    @Expose
    private var r175: String? = null
    @SerializedName("s12")
    @Expose
    private var s12: String? = null
    @SerializedName("s69")
    @Expose
    private var s69: String? = null
    @SerializedName("s140")
    @Expose
    private var s140: String? = null
    @SerializedName(value = "r41", alternate = ["d41"])
    @Expose
    private var r41: String? = null
    @SerializedName(value = "r103", alternate = ["d103"])
    @Expose
    private var r103: String? = null
    @SerializedName(value = "r176", alternate = ["d176"])
    @Expose
    private var r176: String? = null
    @SerializedName("s13")
    @Expose
    private var s13: String? = null
    @SerializedName("s70")
    @Expose
    private var s70: String? = null
    @SerializedName("s141")
    @Expose
    private var s141: String? = null
    @SerializedName(value = "r42", alternate = ["d42"])
    @Expose
    private var r42: String? = null
    @SerializedName(value = "r104", alternate = ["d104"])
    @Expose
    private var r104: String? = null
    @SerializedName(value = "r177", alternate = ["d177"])
    @Expose
    private var r177: String? = null
    @SerializedName("s14")
    @Expose
    private var s14: String? = null
    @SerializedName("s71")
    @Expose
    private var s71: String? = null
    @SerializedName("s151")
    @Expose
    private var s151: String? = null
    @SerializedName(value = "r43", alternate = ["d43"])
    @Expose
    private var r43: String? = null
    @SerializedName(value = "r132", alternate = ["d132"])
    @Expose
    private var r132: String? = null
    @SerializedName(value = "r178", alternate = ["d178"])
    @Expose
    private var r178: String? = null
    @SerializedName("s15")
    @Expose
    private var s15: String? = null
    @SerializedName("s72")
    @Expose
    private var s72: String? = null
    @SerializedName("s154")
    @Expose
    private var s154: String? = null
    @SerializedName(value = "r44", alternate = ["d44"])
    @Expose
    private var r44: String? = null
    @SerializedName(value = "r106", alternate = ["d106"])
    @Expose
    private var r106: String? = null
    @SerializedName(value = "r179", alternate = ["d179"])
    @Expose
    private var r179: String? = null
    @SerializedName("s16")
    @Expose
    private var s16: String? = null
    @SerializedName("s73")
    @Expose
    private var s73: String? = null
    @SerializedName("s155")
    @Expose
    private var s155: String? = null
    @SerializedName(value = "r45", alternate = ["d45"])
    @Expose
    private var r45: String? = null
    @SerializedName(value = "r107", alternate = ["d107"])
    @Expose
    private var r107: String? = null
    @SerializedName(value = "r180", alternate = ["d180"])
    @Expose
    private var r180: String? = null
    @SerializedName("s17")
    @Expose
    private var s17: String? = null
    @SerializedName("s74")
    @Expose
    private var s74: String? = null
    @SerializedName("s156")
    @Expose
    private var s156: String? = null
    @SerializedName(value = "r46", alternate = ["d46"])
    @Expose
    private var r46: String? = null
    /**
     * r111, r112 and r113 are the trio behind getR113At. Index 0 gives r113, index 1 gives r112
     * and any other index gives r111.
     */
    @SerializedName(value = "r111", alternate = ["d111"])
    @Expose
    private var r111: String? = null
    /**
     * getR180At returns r181 for index 1; r180, declared above, covers every other non-zero index.
     */
    @SerializedName(value = "r181", alternate = ["d181"])
    @Expose
    private var r181: String? = null
    @SerializedName("s18")
    @Expose
    private var s18: String? = null
    @SerializedName("s75")
    @Expose
    private var s75: String? = null
    @SerializedName("s157")
    @Expose
    private var s157: String? = null
    @SerializedName(value = "r47", alternate = ["d47"])
    @Expose
    private var r47: String? = null
    @SerializedName(value = "r112", alternate = ["d112"])
    @Expose
    private var r112: String? = null
    @SerializedName(value = "r182", alternate = ["d182"])
    @Expose
    private var r182: String? = null
    @SerializedName("s19")
    @Expose
    private var s19: String? = null
    @SerializedName("s76")
    @Expose
    private var s76: String? = null
    @SerializedName("s158")
    @Expose
    private var s158: String? = null
    @SerializedName(value = "r48", alternate = ["d48"])
    @Expose
    private var r48: String? = null
    @SerializedName(value = "r113", alternate = ["d113"])
    @Expose
    private var r113: String? = null
    /**
     * getR182At returns r183 for index 1; r182 covers every other non-zero index.
     */
    @SerializedName(value = "r183", alternate = ["d183"])
    @Expose
    private var r183: String? = null
    @SerializedName("s20")
    @Expose
    private var s20: String? = null
    @SerializedName("s77")
    @Expose
    private var s77: String? = null
    /**
     * Unlike r3 and above, r0 has no alternate, and the key "d0" fills its own field. A JSON
     * object carrying both "r0" and "d0" therefore keeps both values, and getR0OrD0 picks between
     * them.
     */
    @SerializedName("r0")
    @Expose
    private var r0: String? = null
    @SerializedName(value = "r49", alternate = ["d49"])
    @Expose
    private var r49: String? = null
    @SerializedName(value = "r115", alternate = ["d115"])
    @Expose
    private var r115: String? = null
    @SerializedName(value = "r184", alternate = ["d184"])
    @Expose
    private var r184: String? = null
    @SerializedName("s21")
    @Expose
    private var s21: String? = null
    @SerializedName("s78")
    @Expose
    private var s78: String? = null
    /**
     * This is the d-side partner of r0. It is filled only by the key "d0" and is chosen by
     * getR0OrD0 when CountParser.parse(s134) is non-zero.
     */
    @SerializedName("d0")
    @Expose
    private var d0: String? = null
    @SerializedName(value = "r50", alternate = ["d50"])
    @Expose
    private var r50: String? = null
    @SerializedName(value = "r116", alternate = ["d116"])
    @Expose
    private var r116: String? = null
    @SerializedName(value = "r185", alternate = ["d185"])
    @Expose
    private var r185: String? = null
    @SerializedName("s22")
    @Expose
    private var s22: String? = null
    @SerializedName("s79")
    @Expose
    private var s79: String? = null
    /**
     * r1 and d1 are kept apart in the same way as r0 and d0, so "d1" never overwrites this field.
     */
    @SerializedName("r1")
    @Expose
    private var r1: String? = null
    @SerializedName(value = "r51", alternate = ["d51"])
    @Expose
    private var r51: String? = null
    @SerializedName(value = "r117", alternate = ["d117"])
    @Expose
    private var r117: String? = null
    /**
     * r186, r187 and r188 are the trio behind getR188At: index 0 gives r188, index 1 gives r187
     * and any other index gives r186.
     */
    @SerializedName(value = "r186", alternate = ["d186"])
    @Expose
    private var r186: String? = null
    /**
     * s23, s24 and s25 are read by getS25At, and s23 takes every index other than 0 and 1.
     */
    @SerializedName("s23")
    @Expose
    private var s23: String? = null
    @SerializedName("s80")
    @Expose
    private var s80: String? = null
    /**
     * This is the d-side partner of r1, which getR1OrD1 selects.
     */
    @SerializedName("d1")
    @Expose
    private var d1: String? = null
    @SerializedName(value = "r52", alternate = ["d52"])
    @Expose
    private var r52: String? = null
    /**
     * r118, r119 and r120 are the trio behind getR120At: index 0 gives r120, index 1 gives r119
     * and anything else gives r118.
     */
    @SerializedName(value = "r118", alternate = ["d118"])
    @Expose
    private var r118: String? = null
    @SerializedName(value = "r187", alternate = ["d187"])
    @Expose
    private var r187: String? = null
    @SerializedName("s24")
    @Expose
    private var s24: String? = null
    @SerializedName("s81")
    @Expose
    private var s81: String? = null
    /**
     * r2 has no "d2" alternate, so the separate d2 field below keeps the other value, and
     * getR2OrD2 chooses between the two.
     */
    @SerializedName("r2")
    @Expose
    private var r2: String? = null
    @SerializedName(value = "r53", alternate = ["d53"])
    @Expose
    private var r53: String? = null
    @SerializedName(value = "r119", alternate = ["d119"])
    @Expose
    private var r119: String? = null
    @SerializedName(value = "r188", alternate = ["d188"])
    @Expose
    private var r188: String? = null
    @SerializedName("s25")
    @Expose
    private var s25: String? = null
    @SerializedName("s113")
    @Expose
    private var s113: String? = null
    /**
     * This is the d-side partner of r2, filled only by the key "d2".
     */
    @SerializedName("d2")
    @Expose
    private var d2: String? = null
    @SerializedName(value = "r54", alternate = ["d54"])
    @Expose
    private var r54: String? = null
    @SerializedName(value = "r120", alternate = ["d120"])
    @Expose
    private var r120: String? = null
    /**
     * getR189At returns r189 for any index other than 0 and 1.
     */
    @SerializedName(value = "r189", alternate = ["d189"])
    @Expose
    private var r189: String? = null

    fun getR70(): String? {
        return this.r70
    }

    /**
     * The mapping runs in descending order: 0 gives s25, 1 gives s24 and every other value,
     * including negatives, gives s23. For example, getS25At(2) and getS25At(-1) both return s23.
     */
    fun getS25At(i: Int): String? {
        if (i != 0) {
            // This point is reached only for non-zero indices, so index 1 picks s24 and everything
            // else falls to s23.
            return if (i != 1) this.s23 else this.s24
        }
        return this.s25
    }

    fun getS122(): String? {
        return this.s122
    }

    fun getR12(): String? {
        return this.r12
    }

    /**
     * Index 0 returns null without reading any field. For that index a caller cannot tell the
     * result from an absent key.
     */
    fun getR191At(x: Int): String? {
        return when (x) {
            0 -> null
            // For example, getR191At(1) returns r192, while getR191At(2) or getR191At(-3) returns
            // r191.
            1 -> this.r192
            else -> this.r191
        }
    }

    fun getS105(): String? {
        return this.s105
    }

    fun getR15(): String? {
        return this.r15
    }

    fun getS115(): String? {
        return this.s115
    }

    fun getR115(): String? {
        return this.r115
    }

    fun getR18(): String? {
        return this.r18
    }

    fun getS114(): String? {
        return this.s114
    }


    fun getS1(): String? {
        return this.s1
    }

    fun getR21(): String? {
        return this.r21
    }

    /**
     * 0 gives s103, 1 gives s102 and any other value gives s101. s104 has its own getter and is
     * not part of this trio.
     */
    fun getS103At(x: Int): String? {
        return if (x == 0) this.s103 else if (x != 1) this.s101 else this.s102
    }

    /**
     * This returns the field itself, not a copy, so adding to or removing from the returned list
     * changes this record's list. The result is null if the key was missing.
     */
    fun getSz(): java.util.ArrayList<StockGroup>? = this.sz

    fun getS33(): String? {
        return this.s33
    }

    fun getR24(): String? {
        return this.r24
    }

    // The r-variant is used when s134 parses to 0, the d-variant otherwise.
    fun getR2OrD2(): String? {
        // The choice is recomputed on every call from the current s134. A null r2 is returned as
        // null, with no fallback to d2. For example, when CountParser.parse(s134) yields 0, the
        // result is r2 even if d2 holds text.
        return if (CountParser.parse(this.s134) == 0) this.r2 else this.d2

    }

    /**
     * This applies the same CountParser.parse(s134) test as getR2OrD2 and getR1OrD1, so for one
     * record all three selectors take the r-side together or the d-side together.
     */
    fun getR0OrD0(): String? {
        return if (CountParser.parse(this.s134) == 0) this.r0 else this.d0
    }

    /**
     * Returns d2 directly, ignoring s134. Callers that need the selection rule should use
     * getR2OrD2 instead.
     */
    fun getD2(): String? {
        return this.d2
    }

    /**
     * Returns d0 directly, with no check of s134.
     */
    fun getD0(): String? {
        return this.d0
    }

    fun getS31(): String? {
        return this.s31
    }

    /**
     * Returns r2 directly, with no check of s134. A "d2" key never reaches this field.
     */
    fun getR2(): String? {
        return this.r2
    }

    fun getR74(): String? {
        return this.r74
    }

    fun getR124(): String? {
        return this.r124
    }

    fun getS37(): String? {
        return this.s37
    }

    fun getR75(): String? {
        return this.r75
    }

    fun getR126(): String? {
        return this.r126
    }

    fun getS136(): String? {
        return this.s136
    }

    fun getR76(): String? {
        return this.r76
    }

    fun getR127(): String? {
        return this.r127
    }

    fun getS133(): String? {
        return this.s133
    }

    fun getR77(): String? {
        return this.r77
    }

    fun getR123(): String? {
        return this.r123
    }

    fun getS6(): String? {
        return this.s6
    }

    fun getR78(): String? {
        return this.r78
    }

    fun getR125(): String? {
        return this.r125
    }

    fun getR5(): String? {
        return this.r5
    }

    fun getS82(): String? {
        return this.s82
    }

    fun getS32(): String? {
        return this.s32
    }

    fun getS43(): String? {
        return this.s43
    }

    fun getC4(): String? {
        return this.c4
    }

    fun getS5(): String? {
        return this.s5
    }

    fun getS55(): String? {
        return this.s55
    }

    fun getR6(): String? {
        return this.r6
    }

    /**
     * Returns the unparsed text. The r/d selectors run this same value through CountParser.parse
     * before comparing it with 0.
     */
    fun getS134(): String? {
        return this.s134
    }

    fun getS49(): String? {
        return this.s49
    }

    /**
     * Like the other list getters, this returns the live field, so mutations through the result
     * change this record.
     */
    fun getUnderlying(): java.util.ArrayList<StockGroup>? = this.underlying

    fun getS154(): String? {
        return this.s154
    }

    fun getS76(): String? {
        return this.s76
    }

    fun getS10(): String? {
        return this.s10
    }

    fun getR98(): String? {
        return this.r98
    }

    fun getS52(): String? {
        return this.s52
    }

    fun getS120(): String? {
        return this.s120
    }

    /**
     * 0 gives s4, 1 gives s3 and every other value gives s2. For example, getS4At(5) returns s2.
     */
    fun getS4At(x: Int): String? {
        return if (x == 0) this.s4 else if (x != 1) this.s2 else this.s3
    }

    fun getS119(): String? {
        return this.s119
    }

    fun getR185(): String? {
        return this.r185
    }

    fun getS15(): String? {
        return this.s15
    }

    fun getS7(): String? {
        return this.s7
    }

    fun getR184(): String? {
        return this.r184
    }

    fun getS9(): String? {
        return this.s9
    }

    fun getR99(): String? {
        return this.r99
    }

    fun getS130(): String? {
        return this.s130
    }

    fun getS12(): String? {
        return this.s12
    }

    fun getS17(): String? {
        return this.s17
    }

    fun getS129(): String? {
        return this.s129
    }

    fun getS151(): String? {
        return this.s151
    }

    fun getS158(): String? {
        return this.s158
    }

    fun getC5(): String? {
        return this.c5
    }

    fun getR97(): String? {
        return this.r97
    }

    fun getS157(): String? {
        return this.s157
    }

    fun getS125(): String? {
        return this.s125
    }

    fun getS35(): String? {
        return this.s35
    }

    fun getS123(): String? {
        return this.s123
    }

    fun getR176(): String? {
        return this.r176
    }

    fun getS13(): String? {
        return this.s13
    }

    /**
     * 0 gives r113, 1 gives r112 and any other index gives r111.
     */
    fun getR113At(x: Int): String? {
        return if (x == 0) this.r113 else if (x != 1) this.r111 else this.r112
    }

    fun getR174(): String? {
        return this.r174
    }

    /**
     * The same descending layout as the if-chain getters, written as a when expression: no index
     * returns null here.
     */
    fun getR188At(x: Int): String? {
        return when (x) {
            0 -> this.r188
            1 -> this.r187
            else -> this.r186
        }
    }

    fun getS16(): String? {
        return this.s16
    }

    /**
     * 0 gives s139, 1 gives s138 and every other value gives s137.
     */
    fun getS139At(x: Int): String? {
        return if (x == 0) this.s139 else if (x != 1) this.s137 else this.s138
    }

    fun getR177(): String? {
        return this.r177
    }

    fun getS8(): String? {
        return this.s8
    }

    fun getS40(): String? {
        return this.s40
    }

    fun getR3(): String? {
        return this.r3
    }

    fun getR175(): String? {
        return this.r175
    }

    fun getS112(): String? {
        return this.s112
    }

    fun getR103(): String? {
        return this.r103
    }

    fun getS81(): String? {
        return this.s81
    }

    fun getR173(): String? {
        return this.r173
    }

    /**
     * Index 0 always yields null, index 1 gives r181 and any other value gives r180. This follows
     * the same pattern as getR182At and getR189At.
     */
    fun getR180At(x: Int): String? {
        return if (x == 0) null else if (x != 1) this.r180 else this.r181
    }

    fun getS83(): String? {
        return this.s83
    }

    fun getS113(): String? {
        return this.s113
    }

    fun getR178(): String? {
        return this.r178
    }

    fun getR73(): String? {
        return this.r73
    }

    fun getR104(): String? {
        return this.r104
    }

    fun getR117(): String? {
        return this.r117
    }

    fun getR179(): String? {
        return this.r179
    }

    fun getR40(): String? {
        return this.r40
    }

    /**
     * 0 gives r120, 1 gives r119 and everything else gives r118. For example, getR120At(-1)
     * returns r118.
     */
    fun getR120At(x: Int): String? {
        return if (x == 0) this.r120 else if (x != 1) this.r118 else this.r119
    }

    fun getR116(): String? {
        return this.r116
    }

    fun getR169(): String? {
        return this.r169
    }

    fun getR43(): String? {
        return this.r43
    }

    fun getR139(): String? {
        return this.r139
    }

    fun getR150(): String? {
        return this.r150
    }

    fun getR167(): String? {
        return this.r167
    }

    fun getR46(): String? {
        return this.r46
    }

    fun getS11(): String? {
        return this.s11
    }

    fun getR151(): String? {
        return this.r151
    }

    fun getR170(): String? {
        return this.r170
    }

    fun getR49(): String? {
        return this.r49
    }

    fun getS19(): String? {
        return this.s19
    }

    fun getR154(): String? {
        return this.r154
    }

    fun getR168(): String? {
        return this.r168
    }

    fun getR52(): String? {
        return this.r52
    }

    /**
     * 0 yields null, 1 gives r183 and any other index gives r182. For example, getR182At(3)
     * returns r182.
     */
    fun getR182At(x: Int): String? {
        return when (x) {
            0 -> null
            1 -> this.r183
            else -> this.r182
        }
    }

    fun getR155(): String? {
        return this.r155
    }

    fun getR166(): String? {
        return this.r166
    }

    fun getR9(): String? {
        return this.r9
    }

    fun getR95(): String? {
        return this.r95
    }

    fun getR149(): String? {
        return this.r149
    }

    fun getR171(): String? {
        return this.r171
    }

    fun getR71(): String? {
        return this.r71
    }

    fun getR4(): String? {
        return this.r4
    }

    fun getR152(): String? {
        return this.r152
    }

    fun getR172(): String? {
        return this.r172
    }

    fun getR42(): String? {
        return this.r42
    }

    fun getS42(): String? {
        return this.s42
    }

    fun getR153(): String? {
        return this.r153
    }

    /**
     * Returns the live list reference, not a copy, or null when "us" was absent.
     */
    fun getUs(): java.util.ArrayList<StockGroup>? = this.us

    fun getR45(): String? {
        return this.r45
    }

    fun getS54(): String? {
        return this.s54
    }

    fun getR94(): String? {
        return this.r94
    }

    fun getS131(): String? {
        return this.s131
    }

    fun getR48(): String? {
        return this.r48
    }

    fun getS48(): String? {
        return this.s48
    }

    /**
     * This uses the same s134 test as the other two selectors. When CountParser.parse(s134) is
     * non-zero, the result is d1 even if d1 is null and r1 holds text.
     */
    fun getR1OrD1(): String? {
        return if (CountParser.parse(this.s134) == 0) this.r1 else this.d1
    }

    fun getS126(): String? {
        return this.s126
    }

    fun getR51(): String? {
        return this.r51
    }

    fun getS75(): String? {
        return this.s75
    }

    /**
     * Returns d1 directly, regardless of s134.
     */
    fun getD1(): String? {
        return this.d1
    }

    fun getR128(): String? {
        return this.r128
    }

    fun getR54(): String? {
        return this.r54
    }

    fun getS51(): String? {
        return this.s51
    }

    /**
     * Returns r1 directly, regardless of s134.
     */
    fun getR1(): String? {
        return this.r1
    }

    fun getR7(): String? {
        return this.r7
    }

    fun getS41(): String? {
        return this.s41
    }

    fun getR132(): String? {
        return this.r132
    }

    fun getS140(): String? {
        return this.s140
    }

    /**
     * 0 gives s108, 1 gives s107 and any other value gives s106.
     */
    fun getS108At(x: Int): String? {
        return if (x == 0) this.s108 else if (x != 1) this.s106 else this.s107
    }

    fun getS135(): String? {
        return this.s135
    }

    fun getS110(): String? {
        return this.s110
    }

    fun getS121(): String? {
        return this.s121
    }

    /**
     * Index 0 yields null, 1 gives r190 and anything else gives r189. For example, getR189At(2)
     * returns r189.
     */
    fun getR189At(x: Int): String? {
        return when (x) {
            0 -> null
            1 -> this.r190
            else -> this.r189
        }
    }

    fun getR72(): String? {
        return this.r72
    }

    /**
     * Returns the live hk list, so changes made through the result are seen by later callers of
     * this getter.
     */
    fun getHk(): java.util.ArrayList<StockGroup>? = this.hk

    /**
     * Returns the live sh list, or null when the key was missing.
     */
    fun getSh(): java.util.ArrayList<StockGroup>? = this.sh

    fun getR10(): String? {
        return this.r10
    }

    /**
     * 0 gives r135, 1 gives r134 and any other index, negatives included, gives r133.
     */
    fun getR135At(x: Int): String? {
        return if (x == 0) this.r135 else if (x != 1) this.r133 else this.r134
    }

    fun getS14(): String? {
        return this.s14
    }

    fun getR13(): String? {
        return this.r13
    }

    /**
     * 0 gives r138, 1 gives r137 and any other index gives r136.
     */
    fun getR138At(x: Int): String? {
        return if (x == 0) this.r138 else if (x != 1) this.r136 else this.r137
    }

    fun getR101(): String? {
        return this.r101
    }

    fun getR16(): String? {
        return this.r16
    }

    /**
     * s0 is a plain single-name key, so this returns exactly what "s0" held, or null.
     */
    fun getS0(): String? {
        return this.s0
    }

    fun getR102(): String? {
        return this.r102
    }

    fun getR19(): String? {
        return this.r19
    }

    fun getR131(): String? {
        return this.r131
    }

    fun getR100(): String? {
        return this.r100
    }

    fun getR22(): String? {
        return this.r22
    }

    fun getR130(): String? {
        return this.r130
    }

    fun getS34(): String? {
        return this.s34
    }

    fun getR8(): String? {
        return this.r8
    }

    fun getR96(): String? {
        return this.r96
    }

    /**
     * This is s104's only getter. It sits outside the s101 to s103 trio served by getS103At.
     */
    fun getS104(): String? {
        return this.s104
    }
}
