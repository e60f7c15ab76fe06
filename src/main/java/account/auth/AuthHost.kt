package account.auth

class AuthHost(val activity: android.app.Activity?, val framework: app.di.AppComponents) {
    /**
     * Has the server verify a store purchase by its product id and purchase token; the
     * subscription it confirms is written into the stored profile before other success handlers
     * run.
     */
    fun verifyPurchase(productId: String, purchaseToken: String): app.call2.ApiCall<subscription.Subscription, core.model.error.ApiError>
        = framework.api.purchaseQueries().acknowledgePurchase(productId, purchaseToken).onSuccess(ResponseHandler(this))
}
