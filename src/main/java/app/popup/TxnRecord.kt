/*
 * Holds one trade row as five display strings and compares records by value; equals and hashCode
 * both use every field, so equal records hash alike in hash-based collections.
 */
package app.popup

class TxnRecord(
    val hhmm: String,
    val ss: String,
    val qty: String,
    val price: String,
    val sign: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is TxnRecord) {
            return false
        }
        return hhmm == other.hhmm &&
                ss == other.ss &&
                qty == other.qty &&
                price == other.price &&
                sign == other.sign
    }

    override fun hashCode(): Int {
        var result = hhmm.hashCode()
        // Each step multiplies by 31 and adds the next field, in the same order equals checks
        // them.
        result = 31 * result + ss.hashCode()
        result = 31 * result + qty.hashCode()
        result = 31 * result + price.hashCode()
        return 31 * result + sign.hashCode()
    }

    override fun toString(): String {
        return "TxnRecord(hhmm=$hhmm, ss=$ss, qty=$qty, price=$price, sign=$sign)"
    }
}
