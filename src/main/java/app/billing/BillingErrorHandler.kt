package app.billing

import billing.BillingError
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Reference to SubscriptionViewModel.handleBillingError; the receiver must be that view model or
 * invoke throws ClassCastException.
 */
class BillingErrorHandler(receiver: Any?): FunctionReferenceImpl(1, receiver, SubscriptionViewModel::class.java,
    "handleBillingError", "handleBillingError(Lframework/billing/BillingError;)V", 0), Function1<BillingError, Unit> {
    override fun invoke(param1: BillingError) {
        (receiver as SubscriptionViewModel).handleBillingError(param1)
    }
}
