/*
 * Copies the purchase queries, setting privacyFlag to the constructor's value and leaving the
 * other fields unchanged.
 */
package app.settings

import billing.session.BillingApi.PurchaseQueries

class PrivacyFlagUpdate(private val enabled: Boolean) : (PurchaseQueries) -> PurchaseQueries {
    override fun invoke(queries: PurchaseQueries): PurchaseQueries {
        return queries.copy(privacyFlag = enabled)
    }
}
