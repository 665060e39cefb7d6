package com.valletro.mwinner.util

/**
 * A wrapper of a certain object, once the wrapped object is consumed,
 * it will be set consumed and cannot be consumed again.
 */
class ConsumableEvent<T>(private val value: T) {
    /**
     * Only one consume call ever returns the value. Every later call returns null.
     */
    private var consumed = false

    /**
     * If the wrapped value is itself null, a first consume also returns null, and that result
     * looks the same as an event that was already consumed.
     */
    fun consume(): T? {
        return if (!isConsumed()) {
            consumed = true
            value
        } else {
            null
        }
    }

    fun isConsumed(): Boolean = consumed

    /**
     * Equality and the hash depend only on the value, not on whether the event was consumed.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConsumableEvent<*>) return false

        return (value == other.value)
    }

    override fun hashCode(): Int {
        return value?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "ConsumableEvent(value=$value)"
    }
}
