/*
 * Returns a copy of the given purchase queries with callsFlag set to the constructor's value.
 */
package app.settings

import billing.session.BillingApi.PurchaseQueries

class CallsFlagUpdate(private val enabled: Boolean) : (PurchaseQueries) -> PurchaseQueries {
    override fun invoke(queries: PurchaseQueries): PurchaseQueries {
        return queries.copy(callsFlag = enabled)
    }
}
