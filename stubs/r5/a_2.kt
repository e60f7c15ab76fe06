// Stand-in for Google Play Billing 4 `BillingClientStateListener` (not served), under the shrunk name the app calls.
package r5

interface a_2 {
    /** onBillingSetupFinished */
    fun a(result: c_2)

    /** onBillingServiceDisconnected */
    fun b()
}
