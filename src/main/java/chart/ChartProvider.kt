package chart

/**
 * A named marker object: each instance is a unique token, printed as its symbol.
 */
class ChartProvider(val symbol: String) {
    override fun toString(): String = "<$symbol>"
}
