// Stand-in for Google Play Billing 4 `Purchase` (not served), with the shrunk member names the app calls.
package com.android.billingclient.api

import org.json.JSONObject

/**
 * A purchase as the Play Store reports it: its JSON (`a`) and that JSON's fields (`c`).
 */
class Purchase(originalJson: String) {

    /**
     * An enum here; the library's PurchaseState holds int constants 0, 1, 2 in this order.
     */
    enum class PurchaseState { UNSPECIFIED_STATE, PURCHASED, PENDING }

    @JvmField
    val a: String = originalJson

    @JvmField
    val c: JsonFields = JsonFields(JSONObject(originalJson))

    override fun toString(): String = "Purchase. Json: $a"
}
