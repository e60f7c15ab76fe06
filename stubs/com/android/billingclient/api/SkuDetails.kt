// Stand-in for Google Play Billing 4 `SkuDetails` (not served), with the shrunk member names the app calls.
package com.android.billingclient.api

import org.json.JSONObject

/**
 * A product as the Play Store lists it, read from its JSON (`a`).
 */
class SkuDetails(originalJson: String) {

    @JvmField
    val a: String = originalJson

    private val json = JSONObject(originalJson)

    val sku: String
        get() = json.optString("productId")

    val title: String
        get() = json.optString("title")

    val price: String
        get() = json.optString("price")

    val subscriptionPeriod: String
        get() = json.optString("subscriptionPeriod")

    /** type */
    fun b(): String = json.optString("type")

    /** packageName */
    fun c(): String = json.optString("packageName")
}
