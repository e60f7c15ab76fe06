/*
 * Runs when purchase verification ends in an ApiError: it logs a warning with the error message,
 * then calls showProductState for the product with false.
 */
package app.billing

import core.model.error.ApiError
import billing.BillingService
import kotlin.jvm.internal.Lambda

class PurchaseFailedHandler(
    val viewModel: SubscriptionViewModel,
    val product: BillingService.ProductDetails
) : Lambda<Unit>(1), Function1<ApiError, Unit> {
    override fun invoke(param1: ApiError) {
        val apiError = param1
        viewModel.interactor.logger.warn("Purchase verification failed: ${apiError.message()}")
        viewModel.showProductState(product, false)
    }
}
