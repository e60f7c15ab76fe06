/*
 * Final loading step: it logs the available products and purchases, publishes the products, hides
 * both buttons and shows the product list and submit control, then handles each purchase and
 * starts observing the billing connection.
 */
package app.billing

import billing.BillingService
import kotlin.jvm.internal.Lambda

class PurchasesLoadedHandler(
    val viewModel: SubscriptionViewModel,
    val purchases: List<BillingService.ProductDetails>
) : Lambda<Unit>(1), Function1<List<BillingService.Purchase>, Unit> {
    override fun invoke(param1: List<BillingService.Purchase>) {
        val activePurchases = param1
        val vm = viewModel
        // The purchases field holds the product details that ProductsLoadedHandler passed in; the
        // active purchases arrive as param1.
        val productDetails = purchases

        vm.interactor.logger.verbose("There are ${productDetails.size} available subscriptions and ${activePurchases.size} purchases.")
        productDetails.forEach {
            vm.interactor.logger.verbose("Available subscription: ${it.productId}, price: ${it.price}, period: ${it.period}")
        }
        vm.products = productDetails
        vm.productsState.value = productDetails
        vm.productsState.visible = true
        vm.primaryButton.visible = false
        vm.secondaryButton.visible = false
        vm.submitControl.visible = true
        activePurchases.forEach(vm::handlePurchase)
        // The result of observeConnection is kept in pendingAction, overwriting any earlier value.
        vm.pendingAction = vm.purchaseHelper.framework.billing.observeConnection(PurchaseHandlerAdapter(vm))
    }
}
