package billing

import android.os.Handler
import android.os.Looper
import billing.BillingService.ProductDetails
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

/**
 * Turns the details of the requested SKUs into products of the request's type, in the order the
 * request named them; no details give an empty list.
 */
internal class ProductDetailsCallback(
  private val request: ProductDetailsRequest,
  private val success: (List<ProductDetails>) -> Unit,
  private val error: (BillingError) -> Unit
) : SkuDetailsResponseListener {

  /**
   * Bound to the main looper, so both callbacks run on the main thread whatever thread the billing
   * library answers on.
   */
  private val handler: Handler = Handler(Looper.getMainLooper())

  override fun onSkuDetailsResponse(result: r5.c_2, details: List<SkuDetails>?) {
    // The result is read inside the post, so success and error both reach the caller on the main
    // thread.
    handler.post {
      if (result.a == BillingClient.BillingResponseCode.OK) {
        // Null details count as none, so the result is an empty list and not an error.
        val products = details.orEmpty().map { sku ->
          ProductDetails(
            productId = sku.sku,
            type = request.type,
            title = sku.title,
            price = sku.price,
            period = sku.subscriptionPeriod,
            json = sku.a
          )
        }
        // Put into the order in which the request named its SKUs, not the order the library
        // returned them.
        success(products.sortedWith(ProductOrderComparator<ProductDetails>(request)))
      } else {
        error(BillingUtils.toBillingError(result))
      }
    }
  }
}
