/*
 * Wraps a block that takes a success and an error callback as a BaseCall: performCall hands the
 * block both callbacks, and checkRetry always declines a retry.
 */
package billing

import app.call2.BaseCall

internal class BillingFlowOperation(
    private val flowBlock: ((Any?) -> Unit, (BillingError) -> Unit) -> Unit
) : BaseCall<Any?, BillingError>() {

    override fun performCall(
        success: (Any?) -> Unit,
        error: (BillingError) -> Unit
    ) {
        flowBlock(success, error)
    }

    override fun checkRetry(
        error: BillingError,
        attempt: Int,
        callback: (Boolean) -> Unit
    ) {
        callback(false)
    }
}
