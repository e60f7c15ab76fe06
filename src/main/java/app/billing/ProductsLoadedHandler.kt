/*
 * Second loading step: with the product details in hand, it queries the user's subscription
 * purchases, passes both lists to PurchasesLoadedHandler on success and sends failures to
 * handleBillingError.
 */
package app.billing

import billing.BillingService
import kotlin.jvm.internal.Lambda

class ProductsLoadedHandler(
    val viewModel: SubscriptionViewModel
) : Lambda<Unit>(1), Function1<List<BillingService.ProductDetails>, Unit> {
    override fun invoke(param1: List<BillingService.ProductDetails>) {
        val productDetails = param1
        viewModel.purchaseHelper.framework.billing.queryPurchases(BillingService.ProductType.Subscription)
            .onStart(LoadingSupplier(viewModel.loadingState))
            .onSuccess(PurchasesLoadedHandler(viewModel, productDetails))
            .onError(BillingErrorHandler(viewModel))
            .execute()
    }
}
