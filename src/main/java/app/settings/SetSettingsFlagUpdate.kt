/*
 * Copies the purchase queries, setting settingsFlag to the constructor's value and keeping every
 * other field.
 */
package app.settings

import billing.session.BillingApi.PurchaseQueries

class SetSettingsFlagUpdate(private val enabled: Boolean) : (PurchaseQueries) -> PurchaseQueries {
    override fun invoke(queries: PurchaseQueries): PurchaseQueries {
        return queries.copy(settingsFlag = enabled)
    }
}
