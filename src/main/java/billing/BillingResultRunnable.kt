package billing

import com.android.billingclient.api.BillingClient

/**
 * Reports the result of a billing connection on the main thread: code 0 hands over the connected
 * client; any other code closes the client first, so the error handler never gets an open
 * connection.
 */
internal class BillingResultRunnable(
  private val result: r5.c_2,
  private val connector: BillingConnector,
  private val success: (BillingClient) -> Unit,
  private val billingClient: BillingClient,
  private val error: (BillingError) -> Unit
) : Runnable {

  override fun run() {
    // Only OK counts as success. Every other code, even a benign one, goes to the error path.
    if (result.a == BillingClient.BillingResponseCode.OK) {
      success(billingClient)
    } else {
      // Done before error is called, so the error handler is never handed a client that is still
      // open.
      billingClient.a()
      error(BillingUtils.toBillingError(result))
    }
  }
}
