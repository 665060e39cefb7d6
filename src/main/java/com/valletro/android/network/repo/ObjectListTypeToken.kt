/*
 * A Gson type token for deserializing JSON arrays as List<Any>.
 */
package com.valletro.android.network.repo

import com.google.gson.reflect.TypeToken

class ObjectListTypeToken : TypeToken<List<Any>>()
