/*
 * Asks the client for the purchase history of one product type. The type is turned into its SKU
 * string, and the success and error lambdas go to PurchaseHistoryCallback. checkRetry answers
 * false for every error and attempt.
 */
package billing

import android.os.Handler
import android.os.Looper

import app.call2.BaseCall
import com.android.billingclient.api.BillingClient
import billing.BillingService.ProductType
import billing.BillingService.Purchase

internal class PurchaseHistoryRequest(private val client: BillingClient, private val type: ProductType) : BaseCall<List<Purchase>, BillingError>() {
  private val handler: Handler = Handler(Looper.getMainLooper())

  override fun performCall(success: (result: List<Purchase>) -> Unit, error: (BillingError) -> Unit) {
    client.c(BillingUtils.toSkuType(type), PurchaseHistoryCallback(this, success, error))
  }

  override fun checkRetry(error: BillingError, attempt: Int, callback: (Boolean) -> Unit) {
    callback.invoke(false)
  }
}
