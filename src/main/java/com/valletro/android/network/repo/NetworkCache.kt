/*
 * Caches strings in private shared preferences, with an optional absolute expiry in millis stored
 * under the key plus an _expiry suffix. A read after that time deletes both entries and returns
 * the default.
 */
package com.valletro.android.network.repo

import android.content.Context
import androidx.core.content.edit

class NetworkCache(private val context: Context) {

	private val prefs by lazy {
		context.getSharedPreferences("network_cache", Context.MODE_PRIVATE)
	}

	operator fun get(key: String, defValue: String = ""): String {
		if (prefs.contains("${key}_expiry") && prefs.getLong("${key}_expiry", 0) < System.currentTimeMillis()) {
			prefs.edit {
				remove(key)
				remove("${key}_expiry")
			}
			return defValue
		}

		return prefs.getString(key, defValue) ?: defValue
	}

	fun put(key: String, value: String, expiryMillis: Long?) {
		prefs.edit {
			putString(key, value)
			expiryMillis?.let {
				putLong("${key}_expiry", it)
			}
		}
	}
}
