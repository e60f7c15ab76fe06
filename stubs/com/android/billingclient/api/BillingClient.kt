// Stand-in for Google Play Billing 4 `BillingClient` (not served), with the shrunk member names the app calls.
package com.android.billingclient.api

import android.app.Activity

/**
 * A connection to the Play Store's billing service; see [BillingClientImpl].
 */
abstract class BillingClient {

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object BillingResponseCode {
        const val SERVICE_TIMEOUT = -3
        const val FEATURE_NOT_SUPPORTED = -2
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    /** endConnection */
    abstract fun a()

    /** launchBillingFlow */
    abstract fun b(activity: Activity, params: r5.b_2): r5.c_2

    /** queryPurchasesAsync */
    abstract fun c(skuType: String, listener: PurchasesResponseListener)

    /** querySkuDetailsAsync */
    abstract fun d(params: r5.f_2, listener: SkuDetailsResponseListener)
}
