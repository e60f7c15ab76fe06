package billing

import android.os.Handler
import android.os.Looper
import billing.BillingService.Purchase
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchasesResponseListener

/**
 * Hands the device's purchases to the caller, one entry per product of each purchase.
 */
internal class PurchaseHistoryCallback(
  request: PurchaseHistoryRequest,
  private val success: (List<Purchase>) -> Unit,
  private val error: (BillingError) -> Unit
) : PurchasesResponseListener {

  /**
   * Bound to the main looper, so success and error run on the main thread.
   */
  private val handler: Handler = Handler(Looper.getMainLooper())

  override fun onQueryPurchasesResponse(
    result: r5.c_2,
    purchases: List<com.android.billingclient.api.Purchase>
  ) {
    // Everything is handed over inside the post, on the main thread.
    handler.post {
      if (result.a == BillingClient.BillingResponseCode.OK) {
        // One purchase can cover several products, and each one becomes its own entry. The list
        // can therefore be longer than purchases.
        success(purchases.flatMap { BillingUtils.parsePurchases(it) })
      } else {
        error(BillingUtils.toBillingError(result))
      }
    }
  }
}
