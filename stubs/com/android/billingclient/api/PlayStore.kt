// Stand-in for the Play Store app's billing service (not on a Robolectric device): the subscription catalogue and the device's purchases, unpaid until a test completes a purchase.
package com.android.billingclient.api

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

/**
 * Lists the app's three subscriptions and holds the purchases made on this device. There are none
 * until [completePurchase] is called: a launched purchase flow waits for it, and completing it
 * reports the new purchase to the app the way Google Play does, by the purchases-updated broadcast.
 */
object PlayStore {

    const val PACKAGE = "com.android.vending"
    private const val SERVICE = "com.android.vending.billing.InAppBillingService"
    private const val BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND"
    const val PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED"
    const val EXTRA_RESPONSE_CODE = "RESPONSE_CODE"
    const val EXTRA_PURCHASES = "INAPP_PURCHASE_DATA_LIST"

    private class Product(val id: String, val title: String, val price: String, val micros: Long, val period: String)

    private val catalogue = listOf(
        Product("tier1.p1m", "Premium, 1 month", "$9.99", 9_990_000, "P1M"),
        Product("tier1.p3m", "Premium, 3 months", "$24.99", 24_990_000, "P3M"),
        Product("tier1.p1y", "Premium, 1 year", "$79.99", 79_990_000, "P1Y"),
    )

    private val purchases = ArrayList<String>()
    private var launched: String? = null
    private var appContext: Context? = null

    /**
     * The device side of the billing service: Play Store is the one package that answers its
     * bind intent.
     */
    class Connection(private val context: Context) {

        val packageName: String
            get() = context.packageName

        fun getPackageManager(): Connection = this

        /**
         * flags is ignored here, unlike PackageManager's query, which uses them to shape and
         * filter the matches.
         */
        fun queryIntentServices(intent: Intent, flags: Int): List<ResolveInfo> =
            if (intent.action == BIND_ACTION && (intent.`package` == null || intent.`package` == PACKAGE)) {
                listOf(ResolveInfo().apply {
                    serviceInfo = ServiceInfo().apply {
                        packageName = PACKAGE
                        name = SERVICE
                    }
                })
            } else {
                emptyList()
            }

        /** Connects on the main thread, after the caller returns, as a bound service does. */
        fun bindService(intent: Intent, connection: r5.j_2?, flags: Int): Boolean {
            // A null connection gives false here; Context.bindService throws
            // IllegalArgumentException for it. The bind flags are ignored.
            if (connection == null || intent.component?.packageName != PACKAGE) return false
            synchronized(PlayStore) { appContext = context }
            Handler(Looper.getMainLooper()).post { connection.a() }
            return true
        }
    }

    /** Forgets the purchases and the open purchase flow, as on a new device. For tests. */
    @JvmStatic
    @Synchronized
    fun clear() {
        purchases.clear()
        launched = null
        appContext = null
    }

    @Synchronized
    internal fun skuDetails(packageName: String, skuType: String, skus: List<String>): List<SkuDetails> =
        if (skuType != BillingClient.SkuType.SUBS) emptyList()
        else skus.mapNotNull { sku -> catalogue.firstOrNull { it.id == sku } }.map { product ->
            SkuDetails(
                JSONObject()
                    .put("productId", product.id)
                    .put("type", BillingClient.SkuType.SUBS)
                    .put("title", product.title)
                    .put("price", product.price)
                    .put("price_amount_micros", product.micros)
                    .put("price_currency_code", "USD")
                    .put("subscriptionPeriod", product.period)
                    .put("packageName", packageName)
                    .toString()
            )
        }

    @Synchronized
    internal fun purchases(skuType: String): List<Purchase> =
        if (skuType != BillingClient.SkuType.SUBS) emptyList() else purchases.map(::Purchase)

    /** Opens the purchase flow for sku; it stays open until [completePurchase]. */
    @Synchronized
    internal fun launch(sku: SkuDetails): r5.c_2 {
        if (catalogue.none { it.id == sku.sku }) {
            return r5.c_2(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Unknown SKU.")
        }
        launched = sku.sku
        return r5.k_2.i
    }

    /**
     * Completes a purchase of productId, paid and not yet acknowledged, as if the user had bought it
     * in the purchase flow, and reports it to the app. For tests: nothing else creates a purchase.
     */
    @JvmStatic
    @Synchronized
    fun completePurchase(productId: String): Purchase {
        require(catalogue.any { it.id == productId }) { "Unknown product: $productId" }
        val context = appContext
        val json = JSONObject()
            .put("orderId", "GPA.0000-${purchases.size + 1}")
            .put("packageName", context?.packageName ?: "")
            .put("productId", productId)
            .put("purchaseTime", System.currentTimeMillis())
            .put("purchaseState", 0)
            .put("purchaseToken", "token.$productId.${purchases.size + 1}.${System.nanoTime()}")
            .put("acknowledged", false)
            .toString()
        purchases.add(json)
        if (launched == productId) launched = null
        context?.sendBroadcast(Intent(PURCHASES_UPDATED).apply {
            `package` = context.packageName
            putExtra(EXTRA_RESPONSE_CODE, BillingClient.BillingResponseCode.OK)
            putStringArrayListExtra(EXTRA_PURCHASES, arrayListOf(json))
        })
        return Purchase(json)
    }
}
