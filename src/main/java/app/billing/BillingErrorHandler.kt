/*
 * Hands a billing error to the receiver's handleBillingError; a receiver that is not a
 * SubscriptionViewModel makes the cast throw.
 */
package app.billing

import billing.BillingError
import kotlin.jvm.internal.FunctionReferenceImpl

class BillingErrorHandler(private val receiver: Any?): Function1<BillingError, Unit> {
    override fun invoke(param1: BillingError) {
        (receiver as SubscriptionViewModel).handleBillingError(param1)
    }
}
