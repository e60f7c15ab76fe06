/*
 * Runs when verification returns a Subscription: it logs the product id, order id and expiration,
 * then calls showProductState with true, the counterpart of PurchaseFailedHandler's false.
 */
package app.billing

import billing.BillingService
import kotlin.jvm.internal.Lambda
import subscription.Subscription

class PurchaseVerifiedHandler(
    val viewModel: SubscriptionViewModel,
    val purchase: BillingService.Purchase,
    val product: BillingService.ProductDetails
) : Lambda<Unit>(1), Function1<Subscription, Unit> {
    override fun invoke(param1: Subscription) {
        val response = param1
        viewModel.interactor.logger.info("Purchase verified: ${purchase.productId}, order id: ${purchase.orderId}, expiration: ${response.expiration}")
        viewModel.showProductState(product, true)
    }
}
