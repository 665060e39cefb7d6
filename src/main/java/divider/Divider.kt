package divider

/**
 * One divider of a list, running horizontally (between rows) or vertically (between columns).
 */
class Divider(val orientation: Orientation)

enum class Orientation {
    HORIZONTAL, VERTICAL;

    val isHorizontal: Boolean get() = this == HORIZONTAL
}
