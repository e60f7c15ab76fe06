/*
 * Queries product details for a fixed list of ids of one product type. The query parameters are
 * built once, so every performCall sends the same request. Results go to ProductDetailsCallback
 * along with the success and error lambdas.
 */
package billing

import android.os.Handler
import android.os.Looper

import app.call2.BaseCall
import com.android.billingclient.api.BillingClient
import billing.BillingService.ProductDetails as Product
import billing.BillingService.ProductType

class ProductDetailsRequest(
  private val client: BillingClient,
  val products: List<String>,
  val type: ProductType
) : BaseCall<List<Product>, BillingError>() {

  private val handler: Handler = Handler(Looper.getMainLooper())
  private val params: r5.f_2

  init {
    // Copying products keeps the request's id list separate from the list object the caller passed
    // in.
    val localName = ArrayList(products)
    val skuType = BillingUtils.toSkuType(type)
    val skuParams = r5.f_2()
    skuParams.a = skuType
    skuParams.b = localName
    params = skuParams
  }

  override fun performCall(success: (result: List<Product>) -> Unit, error: (BillingError) -> Unit) {
    client.d(params, ProductDetailsCallback(this, success, error))
  }

  /**
   * Answers false for every error and attempt.
   */
  override fun checkRetry(error: BillingError, attempt: Int, callback: (Boolean) -> Unit) {
    callback.invoke(false)
  }
}
