/*
 * Keeps at most one BillingClient, bound to one Activity host. connect builds the client through
 * BillingConnector and stores both the client and the host. Launching and querying run only when
 * both are set; otherwise they fail at once with ApiNotConnectedError. Connecting from a different
 * Activity, or destroying the current one, disconnects the old client. Purchase updates pass
 * through one shared PurchaseUpdateListener, which observeConnection exposes.
 */
package billing

import android.app.Activity
import app.call2.ApiCall
import app.call2.ImmediateCall
import app.logging.Logger
import billing.BillingService.ProductDetails as Product
import billing.BillingService.ProductType
import billing.BillingService.Purchase
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import r5.b_2

/** @see BillingService */
internal class BillingServiceImpl(private val logger: Logger) : BillingService {

    /**
     * One instance lasts for the service's lifetime and is passed to every BillingConnector and
     * used by observeConnection, so all of them share the same listener across reconnects.
     */
    private val connectionHelper = PurchaseUpdateListener(logger)
    private var client: BillingClient? = null
    /**
     * Set only after a successful connect; connect and onHostDestroyed compare it by equality to
     * decide whether to disconnect.
     */
    private var host: Activity? = null

    override fun connect(host: Any?): ApiCall<*, BillingError> {
        // Nothing connects until the returned call runs; a host that is not an Activity throws
        // IllegalStateException from inside the block at that point.
        return BillingFlowOperation { callback, errorCallback ->
            when (host) {
                is Activity -> {
                    // A change of host drops the old client first, so connect does not reuse a
                    // client built for another Activity.
                    if (host != this.host) {
                        disconnect()
                    }

                    // Same host and a live client: the call succeeds at once with null and does
                    // not reconnect.
                    if (client != null) {
                        callback(null)
                    } else {
                        BillingConnector(host, connectionHelper, logger)
                            .apply {
                                // client and host are stored before callback runs, so calls made
                                // from the callback already find them.
                                onSuccess { newClient ->
                                    client = newClient
                                    this@BillingServiceImpl.host = host
                                    callback(null)
                                }
                                // Connection failures reach the caller's error callback as they
                                // are; nothing is stored.
                                onError(errorCallback)
                            }
                            .execute()
                    }
                }
                else -> error("Unsupported billing host: ${host?.javaClass?.simpleName}")
            }
        }
    }

    override fun launchBillingFlow(product: Product): ApiCall<*, BillingError> {
        return withClient { host, client ->
            val skuDetails = SkuDetails(product.json)
            val skuDetailsList = arrayListOf(skuDetails)
            require(skuDetailsList.isNotEmpty()) { "SkuDetails must be provided." }
            skuDetailsList.forEach { sku ->
                require(sku != null) { "SKU cannot be null." }
            }

            // Type and package checks only apply when several SKUs are launched together.
            if (skuDetailsList.size > 1) {
                val firstSku = skuDetailsList[0]
                val type = firstSku.b()

                skuDetailsList.forEach { sku ->
                    require(type.equals("play_pass_subs") || sku.b().equals("play_pass_subs") || type.equals(sku.b())) {
                        "SKUs should have the same type."
                    }
                }

                val packageName = firstSku.c()

                skuDetailsList.forEach { sku ->
                    require(type.equals("play_pass_subs") || sku.b().equals("play_pass_subs") || packageName.equals(sku.c())) {
                        "All SKUs must have the same package name."
                    }
                }
            }

            // These flow parameters are passed, as set here, to client.b together with the host.
            val builder = b_2().apply {
                a = skuDetailsList[0].c().isNotEmpty()
                b = null
                d = null
                c = null
                e = 0
                f = skuDetailsList
                g = false
            }
            val result = client.b(host, builder)
            // The result is known at once: an a of 0 becomes a success with null data, and any
            // other value becomes an error through toBillingError.
            if (result.a == 0) ImmediateCall.SuccessCall(null)
            else ImmediateCall.ErrorCall(result.toBillingError())
        }
    }

    /**
     * Only the bound Activity triggers a disconnect; other Activities are ignored, and hosts that
     * are not Activities throw.
     */
    override fun onHostDestroyed(host: Any?) {
        when (host) {
            is Activity -> {
                if (host == this.host) {
                    disconnect()
                }
            }
            else -> error("Unsupported billing host: ${host?.javaClass?.simpleName}")
        }
    }

    /**
     * The request object is itself the returned call; the block ignores the host.
     */
    override fun queryPurchases(type: ProductType): ApiCall<List<Purchase>, BillingError> {
        return withClient { _, client ->
            PurchaseHistoryRequest(client, type)
        }
    }

    override fun querySkuDetails(
        skus: List<String>,
        type: ProductType
    ): ApiCall<List<Product>, BillingError> {
        // Performs the same check that withClient performs, written out here: a missing client or
        // host yields ApiNotConnectedError.
        return client?.let { billingClient ->
            host?.let { activity ->
                ProductDetailsRequest(billingClient, skus, type)
            }
        } ?: ImmediateCall.ErrorCall(BillingError.ApiNotConnectedError())
    }

    /**
     * Returns the listener's observe result unchanged.
     */
    override fun observeConnection(callback: (Purchase) -> Unit): () -> Unit {
        return connectionHelper.observe(callback)
    }

    /**
     * Clears only client and keeps host. A later connect from the same Activity skips this step
     * but still builds a fresh client, because client is null.
     */
    private fun disconnect() {
        client?.let { billingClient ->
            logger.debug("Disconnecting billing client.")
            billingClient.a()
        }

        client = null
    }

    /**
     * Runs block only when both client and host are set, and otherwise returns an ErrorCall with
     * ApiNotConnectedError without running it. For example, queryPurchases(Subscription) called
     * before any connect yields that error immediately.
     */
    private fun <Data> withClient(
        block: (Activity, BillingClient) -> ApiCall<Data, BillingError>
    ): ApiCall<Data, BillingError> {
        return client?.let { billingClient ->
            host?.let { activity ->
                block(activity, billingClient)
            }
        } ?: ImmediateCall.ErrorCall(BillingError.ApiNotConnectedError())
    }
}
