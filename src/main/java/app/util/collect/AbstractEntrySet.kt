/*
 * Entry-set base that routes the final contains and remove to the abstract matchesEntry and
 * removeEntry, so subclasses supply those hooks plus the remaining set members.
 */
package app.util.collect

public abstract class AbstractEntrySet<E : Map.Entry<K, V>, K, V> : AbstractMutableSet<E>() {

    final override operator fun contains(element: E): Boolean {
        return containsEntry(element)
    }

    fun containsEntry(element: E): Boolean {
        return matchesEntry(element)
    }

    /** Determines whether the given entry is in this set.  */
    abstract fun matchesEntry(entry: Map.Entry<K, V>): Boolean

    final override fun remove(element: E): Boolean {
        return removeEntry(element)
    }

    abstract fun removeEntry(entry: Map.Entry<*, *>): Boolean
}
