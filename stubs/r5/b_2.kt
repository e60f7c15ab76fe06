// Stand-in for Google Play Billing 4 `BillingFlowParams` (not served), under the shrunk name the app calls.
package r5

import com.android.billingclient.api.SkuDetails

/**
 * What to buy (`f`, the products); the other fields carry account and upgrade options that the
 * stand-in's purchase flow does not use.
 */
class b_2 {
    @JvmField var a: Boolean = false
    @JvmField var b: String? = null
    @JvmField var c: String? = null
    @JvmField var d: String? = null
    @JvmField var e: Int = 0
    @JvmField var f: ArrayList<SkuDetails>? = null
    @JvmField var g: Boolean = false
}
