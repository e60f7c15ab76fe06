// Stand-in for Google Play Billing 4 `BillingClientImpl` (not served), with the shrunk member names the app calls; it talks to the stand-in Play Store (PlayStore).
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.appcompat.widget.m_2

/**
 * The app connects it itself (see `billing/BillingConnector`): `a` is the connection state (0 not
 * connected, 1 connecting, 2 connected, 3 closed), `d` the purchases-updated receiver, `g` the
 * service connection, `e` the way to the Play Store.
 */
class BillingClientImpl(
    unusedVersion: String?,
    enablePendingPurchases: Boolean,
    context: Context,
    listener: r5.e_2,
) : BillingClient() {

    @JvmField
    var a: Int = 0

    /** The library version the service is told. */
    @JvmField
    val b: String = "4.0.0"

    @JvmField
    val d: m_2 = m_2(context.applicationContext, listener)

    @JvmField
    val e: PlayStore.Connection = PlayStore.Connection(context.applicationContext)

    @JvmField
    var g: r5.j_2? = null

    private val handler = Handler(Looper.getMainLooper())

    /** isReady */
    fun e(): Boolean = a == 2 && g != null

    override fun a() {
        a = 3
        g = null
        val receiver = d.n
        if (receiver.b) {
            d.m.unregisterReceiver(receiver)
            receiver.b = false
        }
    }

    /**
     * Unlike the library, which opens Google Play's purchase screen, this stub ignores activity
     * and only marks the flow open in PlayStore.
     */
    override fun b(activity: Activity, params: r5.b_2): r5.c_2 {
        val sku = params.f?.firstOrNull()
        return when {
            !e() -> r5.k_2.j
            sku == null -> r5.c_2(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "No SKU given.")
            else -> PlayStore.launch(sku)
        }
    }

    override fun c(skuType: String, listener: PurchasesResponseListener) {
        if (!e()) {
            handler.post { listener.onQueryPurchasesResponse(r5.k_2.j, emptyList()) }
            return
        }
        val purchases = PlayStore.purchases(skuType)
        handler.post { listener.onQueryPurchasesResponse(r5.k_2.i, purchases) }
    }

    override fun d(params: r5.f_2, listener: SkuDetailsResponseListener) {
        if (!e()) {
            handler.post { listener.onSkuDetailsResponse(r5.k_2.j, null) }
            return
        }
        val details = PlayStore.skuDetails(e.packageName, params.a.orEmpty(), params.b.orEmpty())
        handler.post { listener.onSkuDetailsResponse(r5.k_2.i, details) }
    }
}
