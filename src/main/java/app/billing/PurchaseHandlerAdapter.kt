package app.billing

import billing.BillingService

/**
 * Hands each purchase update of the billing connection to the view model, the same way as the
 * purchases already owned.
 */
class PurchaseHandlerAdapter(
    val viewModel: SubscriptionViewModel
) : Function1<BillingService.Purchase, Unit> {
    /**
     * Each update is passed on as it arrives; the view model decides what it means.
     */
    override fun invoke(param1: BillingService.Purchase) {
        viewModel.handlePurchase(param1)
    }
}
