/*
 * Converts between the billing library's types and the BillingService model. Purchase JSON becomes
 * one model Purchase per product id, a ProductType becomes the library's SKU type string, and a
 * non-OK response becomes a BillingError. The object holds no state.
 */
package billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase

import billing.BillingService.ProductType
import billing.BillingService.Purchase as Purchase2
import billing.BillingService.PurchaseState

internal object BillingUtils {

  /**
   * Returns one entry per product id, all sharing the same order id, token, time, state,
   * acknowledged flag and raw JSON; a purchase with neither productIds nor productId yields an
   * empty list.
   */
  fun parsePurchases(purchase: Purchase): List<Purchase2> {
    val skus = ArrayList<String>()
    // productIds wins over productId when both keys are present.
    if (purchase.c.a.containsKey("productIds")) {
      val skusArr = purchase.c.q("productIds")
      if (skusArr != null) {
        val skusCount = skusArr.h()
        // The range is empty when the count is 0, so an empty array adds no ids.
        for (j in 0..skusCount - 1) {
          skus.add(skusArr.m(j))
        }
      }
    } else if (purchase.c.a.containsKey("productId")) {
      skus.add(purchase.c.v("productId", ""))
    }

    return skus.map {
      // Missing fields get defaults: orderId and token become empty, token first falls back to
      // purchaseToken, time becomes 0, acknowledged becomes true, and an absent purchaseState
      // reads as 1, which maps to Approved.
      Purchase2 (
        productId = it,
        orderId = purchase.c.v("orderId", ""),
        token = purchase.c.v("token", purchase.c.v("purchaseToken", "")),
        time = purchase.c.s("purchaseTime", 0),
        // A raw purchaseState of 4 marks a pending purchase, anything else counts as purchased
        state = when (if (purchase.c.p("purchaseState", 1) != 4) Purchase.PurchaseState.PURCHASED else Purchase.PurchaseState.PENDING) {
          Purchase.PurchaseState.PENDING -> PurchaseState.Pending
          Purchase.PurchaseState.PURCHASED -> PurchaseState.Approved
          Purchase.PurchaseState.UNSPECIFIED_STATE -> PurchaseState.Pending
          else -> PurchaseState.Pending
        },
        acknowledged = purchase.c.o("acknowledged", true),
        json = purchase.a
      )
    }
  }

  /**
   * The when covers every ProductType, so adding a type requires a branch here before this
   * compiles.
   */
  fun toSkuType(type: ProductType): String {
    return when (type) {
      ProductType.Product -> BillingClient.SkuType.INAPP
      ProductType.Subscription -> BillingClient.SkuType.SUBS
    }
  }

  /**
   * Callers must pass a non-OK result: OK throws IllegalArgumentException, listed codes map to
   * their subclass, and any other code becomes UnknownError carrying that code.
   */
  fun toBillingError(result: r5.c_2): BillingError {
    return when (result.a) {
      BillingClient.BillingResponseCode.USER_CANCELED -> BillingError.UserCanceledError()
      BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> BillingError.ServiceUnavailableError()
      BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> BillingError.BillingUnavailableError()
      BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> BillingError.ItemUnavailableError()
      BillingClient.BillingResponseCode.DEVELOPER_ERROR -> BillingError.DeveloperError()
      BillingClient.BillingResponseCode.ERROR -> BillingError.GenericError()
      BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> BillingError.ItemAlreadyOwnedError()
      BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> BillingError.FeatureNotSupportedError()
      BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> BillingError.ServiceDisconnectedError()
      BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> BillingError.ItemNotOwnedError()
      BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> BillingError.ServiceTimeoutError()
      BillingClient.BillingResponseCode.OK -> throw IllegalArgumentException("BillingResult is not an error")
      else -> BillingError.UnknownError(result.a)
    }
  }
}
