// Stand-in for Google Play Billing 4 `BillingServiceConnection` (not served), under the shrunk name the app calls.
package r5

import com.android.billingclient.api.BillingClientImpl

/**
 * Tells the setup listener when the billing service connects or goes away, after updating the
 * client's connection state.
 */
class j_2(private val client: BillingClientImpl, private val listener: a_2) {

    /** onServiceConnected */
    fun a() {
        if (client.a == 3) return
        client.a = 2
        // Always OK; the library checks support.
        listener.a(k_2.i)
    }

    /** onServiceDisconnected */
    fun b() {
        client.a = 0
        client.g = null
        listener.b()
    }
}
