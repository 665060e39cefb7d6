package divider

/**
 * The layout of a list a divider is drawn in: its orientation and how many spans a line holds.
 */
class Grid(val orientation: Orientation, val spanCount: Int)
