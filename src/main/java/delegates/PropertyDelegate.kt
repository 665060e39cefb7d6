/*
 * Declares a read accessor shaped like Kotlin's property-delegate getValue.
 */
package delegates

import kotlin.reflect.KProperty as PropertyRef

interface PropertyDelegate<T, V> {
    fun getValue(thisRef: T, property: PropertyRef<*>): V
}
