/*
 * Declares the billing operations as ApiCalls that fail with BillingError, along with the purchase
 * and product records they return and the enums those records use; observeConnection takes a
 * Purchase callback and returns a no-argument function.
 */
package billing

import app.call2.ApiCall

/**
 * Provides access to in-app billing functionality via the Google Play Billing library.
 */
interface BillingService {
    fun connect(host: Any?): ApiCall<*, BillingError>
    fun launchBillingFlow(product: ProductDetails): ApiCall<*, BillingError>
    fun onHostDestroyed(host: Any?)
    fun queryPurchases(type: ProductType): ApiCall<List<Purchase>, BillingError>
    fun querySkuDetails(skus: List<String>, type: ProductType): ApiCall<List<ProductDetails>, BillingError>
    fun observeConnection(callback: (Purchase) -> Unit): () -> Unit

    data class Purchase(
        val productId: String,
        val orderId: String,
        val token: String,
        val time: Long,
        val state: PurchaseState,
        val acknowledged: Boolean,
        val json: String
    )

    /**
     * json must be text that SkuDetails can be built from, because the implementation's
     * launchBillingFlow passes it straight to that constructor.
     */
    data class ProductDetails(
        val productId: String,
        val type: ProductType,
        val title: String,
        val price: String,
        val period: String,
        val json: String
    )

    /**
     * Purchase.state takes one of these three values, and queryPurchases and querySkuDetails are
     * keyed by ProductType.
     */
    enum class PurchaseState {
        Unknown,
        Pending,
        Approved
    }

    enum class ProductType {
        Subscription,
        Product
    }
}
