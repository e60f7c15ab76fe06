// Stand-in for Google Play Billing 4 (not served): the library's reader of purchase and product JSON, with the shrunk member names the app calls.
package com.android.billingclient.api

import org.json.JSONArray
import org.json.JSONObject

/**
 * Read access to a parsed JSON object, as the billing objects hold it.
 */
class JsonFields(private val json: JSONObject) {

    /** The object's fields, by name. */
    @JvmField
    val a: Map<String, Any?> = json.keys().asSequence().associateWith { json.opt(it) }

    /** optString */
    fun v(key: String, fallback: String): String = json.optString(key, fallback)

    /** optLong */
    fun s(key: String, fallback: Long): Long = json.optLong(key, fallback)

    /** optInt */
    fun p(key: String, fallback: Int): Int = json.optInt(key, fallback)

    /** optBoolean */
    fun o(key: String, fallback: Boolean): Boolean = json.optBoolean(key, fallback)

    /** optJSONArray */
    fun q(key: String): JsonArrayFields? = json.optJSONArray(key)?.let(::JsonArrayFields)
}

/**
 * Read access to a parsed JSON array of strings.
 */
class JsonArrayFields(private val array: JSONArray) {

    /** length */
    fun h(): Int = array.length()

    /** getString */
    fun m(index: Int): String = array.getString(index)
}
