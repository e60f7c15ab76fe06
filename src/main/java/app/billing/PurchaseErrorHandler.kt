/*
 * Forwards a failed purchase's billing error to handleBillingError on the receiver, which must be
 * a SubscriptionViewModel.
 */
package app.billing

import billing.BillingError
import kotlin.jvm.internal.FunctionReferenceImpl

class PurchaseErrorHandler(private val receiver: Any?): Function1<BillingError, Unit> {
    override fun invoke(param1: BillingError) {
        (receiver as SubscriptionViewModel).handleBillingError(param1)
    }
}
