// Stand-in for Google Play Billing 4 `PurchasesUpdatedListener` (not served), under the shrunk name the app calls.
package r5

import com.android.billingclient.api.Purchase

interface e_2 {
    /** onPurchasesUpdated */
    fun d(billingResult: c_2, list: List<Purchase>?)
}
