package model

/**
 * A watchlist split into named groups: groups[i] names the group whose codes are items[i].
 */
data class WatchlistData(
    val groups: List<String>,
    val items: List<List<String>>
) {
    fun getGroupNames(): List<String> = groups

    fun getGroupCodes(): List<List<String>> = items

    /** Every code of every group, in group order. */
    fun getAllCodes(): List<String> = items.flatten()
}
