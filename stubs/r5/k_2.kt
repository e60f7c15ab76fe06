// Stand-in for Google Play Billing 4's fixed `BillingResult`s (not served), under the shrunk names the app calls.
package r5

import com.android.billingclient.api.BillingClient.BillingResponseCode

object k_2 {
    /** The billing service is not on the device. */
    @JvmField
    val b = c_2(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device.")

    /** The client is still connecting. */
    @JvmField
    val c = c_2(BillingResponseCode.DEVELOPER_ERROR, "Client is already in the process of connecting to billing service.")

    @JvmField
    val i = c_2(BillingResponseCode.OK)

    /** The client is closed, or not connected. */
    @JvmField
    val j = c_2(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.")
}
