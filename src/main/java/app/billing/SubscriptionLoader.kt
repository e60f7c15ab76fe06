/*
 * First loading step, run on connection info: it queries details for three fixed subscription
 * product ids, with loadingState driving the start callback, then continues in
 * ProductsLoadedHandler or reports errors through handleBillingError.
 */
package app.billing

import app.billing.LoadingProvider as LoadingSupplierAdapter
import billing.BillingService
import kotlin.jvm.internal.Lambda

class SubscriptionLoader(
    val viewModel: SubscriptionViewModel
) : Lambda<Unit>(1), Function1<BillingConnectionInfo, Unit> {
    override fun invoke(param1: BillingConnectionInfo) {
        // Only these three ids are requested, so no other subscription product can reach the list
        // shown.
        viewModel.purchaseHelper.framework.billing.querySkuDetails(listOf(
                "tier1.p1m",
                "tier1.p3m",
                "tier1.p1y"
            ), BillingService.ProductType.Subscription)
            .onStart(LoadingSupplierAdapter(viewModel.loadingState))
            .onSuccess(ProductsLoadedHandler(viewModel))
            .onError(SubscriptionErrorHandler(viewModel))
            .execute()
    }
}
