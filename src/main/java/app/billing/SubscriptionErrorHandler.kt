package app.billing

import billing.BillingError
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Same target as BillingErrorHandler; used for failures of the product-details query.
 */
class SubscriptionErrorHandler(receiver: Any?): FunctionReferenceImpl(1, receiver, SubscriptionViewModel::class.java,
    "handleBillingError", "handleBillingError(Lframework/billing/BillingError;)V", 0), Function1<BillingError, Unit> {
    override fun invoke(param1: BillingError) {
        (receiver as SubscriptionViewModel).handleBillingError(param1)
    }
}
