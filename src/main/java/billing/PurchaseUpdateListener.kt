/*
 * Receives purchase updates from the billing client and republishes them to observers through an
 * EventSource. d logs the response, then parses each purchase into one model purchase per product
 * id and emits them in list order.
 */
package billing

import app.binding.Bindable
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import app.state2.EventSource
import app.logging.Logger
import billing.BillingService.Purchase as Purchase2

internal class PurchaseUpdateListener(private val logger: Logger) : r5.e_2, Bindable<Purchase2>  {

  private val purchaseFlow: EventSource<Purchase2> = EventSource()

  override fun observe(update: (Purchase2) -> Unit): () -> Unit {
    return purchaseFlow.observe(update)
  }

  override fun d(billingResult: r5.c_2, list: List<Purchase>?) {

    if (billingResult.a == BillingClient.BillingResponseCode.OK) {
      logger.info("Purchases update (${list?.size} purchases).")
    } else {
      val error = BillingUtils.toBillingError(billingResult)
      logger.warn("Purchases update error: ${error.message}")
    }

    // Purchases are emitted even when the response is not OK, as long as a list is present; a null
    // list emits nothing.
    list?.forEach { purchase ->
      logger.info(purchase.toString())
      val purchases = BillingUtils.parsePurchases(purchase)
      purchases.forEach { purchase -> purchaseFlow.emit(purchase) }
    }
  }
}
