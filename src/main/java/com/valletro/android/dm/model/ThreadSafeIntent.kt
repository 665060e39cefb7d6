/*
 * Keeps an Intent's extras in a ConcurrentHashMap beside the platform Bundle so several threads
 * can read and write them. The Float, Int, String, Double and Long putExtra overrides write only
 * to the map. The matching getters read the map and fall back to the Bundle only when the key is
 * absent there. hasExtra and removeExtra consult both stores.
 */
package com.valletro.android.dm.model

import android.content.Intent
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Intent whose extras are kept in a concurrent map, so they can be read and written from several threads.
 */
open class ThreadSafeIntent : Intent() {

    /**
     * Kotlin's default lazy mode synchronizes the first access, so concurrent first callers get
     * the same map.
     */
    val extrasMap: ConcurrentHashMap<String, Any> by lazy {
        ConcurrentHashMap()
    }

    private fun containsExtraKey(name: String): Boolean {
        return extrasMap.containsKey(name)
    }

    fun getRawExtra(name: String): Any? {
        return extrasMap[name]
    }

    /**
     * Unchecked cast: a stored value that is not a List throws ClassCastException, and element
     * types go unchecked until an element is read.
     */
    fun getFloatListExtra(name: String): List<Float>? {
        return extrasMap[name] as List<Float>?
    }

    fun getIntListExtra(name: String): List<Int>? {
        return extrasMap[name] as List<Int>?
    }

    /**
     * A map value of another type returns defaultValue without asking the Bundle. For example, an
     * Int 5 under this key gives defaultValue, not 5.0. The Float, Int and Long getters below
     * follow the same rule.
     */
    override fun getDoubleExtra(name: String, defaultValue: Double): Double {
        return if (containsExtraKey(name)) {
            val value = getRawExtra(name)
            if (value is Double) {
                value.toDouble()
            } else {
                defaultValue
            }
        } else {
            super.getDoubleExtra(name, defaultValue)
        }
    }

    override fun getFloatExtra(name: String, defaultValue: Float): Float {
        return if (containsExtraKey(name)) {
            val value = getRawExtra(name)
            if (value is Float) {
                value.toFloat()
            } else {
                defaultValue
            }
        } else {
            super.getFloatExtra(name, defaultValue)
        }
    }

    override fun getIntExtra(name: String, defaultValue: Int): Int {
        return if (containsExtraKey(name)) {
            val value = getRawExtra(name)
            if (value is Int) {
                value.toInt()
            } else {
                defaultValue
            }
        } else {
            super.getIntExtra(name, defaultValue)
        }
    }

    override fun getLongExtra(name: String, defaultValue: Long): Long {
        return if (containsExtraKey(name)) {
            val value = getRawExtra(name)
            if (value is Long) {
                value.toLong()
            } else {
                defaultValue
            }
        } else {
            super.getLongExtra(name, defaultValue)
        }
    }

    /**
     * A map value that is not a String gives null rather than the Bundle's value.
     */
    override fun getStringExtra(name: String): String? {
        return if (containsExtraKey(name)) {
            val value = getRawExtra(name)
            if (value is String) {
                value
            } else {
                null
            }
        } else {
            super.getStringExtra(name)
        }
    }

    fun getStringListExtra(name: String): List<String>? {
        return extrasMap[name] as List<String>?
    }

    override fun hasExtra(name: String): Boolean {
        return extrasMap.containsKey(name) || super.hasExtra(name)
    }

    fun putRawExtra(name: String, value: Any) {
        if (value is List<*>) {
            putListExtra(name, value)
        } else {
            extrasMap[name] = value
        }
    }

    fun putListExtra(name: String, value: List<*>) {
        // The copy detaches the stored list from the caller's list and lets readers iterate while
        // another thread writes.
        extrasMap[name] = CopyOnWriteArrayList(value)
    }

    override fun putExtra(name: String, value: Float): Intent {
        putRawExtra(name, value)
        return this
    }

    /**
     * Clears both stores, since inherited Intent setters not overridden here still write to the
     * Bundle.
     */
    override fun removeExtra(name: String) {
        extrasMap.remove(name)
        super.removeExtra(name)
    }

    override fun putExtra(name: String, value: Int): Intent {
        putRawExtra(name, value)
        return this
    }

    /**
     * The map can't hold null, so null is stored as an empty string and reads back as empty, not
     * null.
     */
    override fun putExtra(name: String, value: String?): Intent {
        putRawExtra(name, value?: "")
        return this
    }

    override fun putExtra(name: String, value: Double): Intent {
        putRawExtra(name, value)
        return this
    }

    override fun putExtra(name: String, value: Long): Intent {
        putRawExtra(name, value)
        return this
    }
}
