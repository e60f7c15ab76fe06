/*
 * Drives the subscription screen. On construction it connects the billing service, loads client
 * config, hides both explanation views and binds the submit click. Once billing connects, the
 * one-time pendingAction runs a SubscriptionLoader. Each purchase is matched against products, and
 * a purchase that is approved but not acknowledged is verified through the auth host before its
 * state is shown. Connection and verification both report progress to loadingState, and billing
 * failures hide the offer and raise the error dialog.
 */
package app.billing

import account.auth.AuthHost
import app.binding.UpdateWrapper
import app.binding.ValueSink
import app.config.ClientConfig
import app.host.Bridge
import app.state2.whenEqual
import app.ui.fragment.DestroyableActions
import billing.BillingService as BillingApi
import billing.BillingError
import app.binding.BindableText
import app.bindable.IconView
import app.visibility.LoadingControl as LoadingSource
import app.visibility.ProfileSection

class SubscriptionViewModel(
    internal val interactor: Bridge,
    private val authHost: AuthHost,
    internal val productsState: BindableText<List<BillingApi.ProductDetails>>,
    private val selectedIndex: () -> Int?,
    internal val loadingState: LoadingSource,
    internal val primaryButton: ProfileSection,
    internal val secondaryButton: ProfileSection,
    internal val submitControl: IconView,
    internal val primaryClickEvent: UpdateWrapper,
    internal val secondaryClickEvent: UpdateWrapper,
    private val errorDialog: ValueSink<String, Boolean>
) : DestroyableActions() {
    internal val billingListener = interactor.downloads.analytics().LandingScreen()
    /**
     * Runs SubscriptionLoader once billing connects; it is set to null after that first run, so a
     * later success does not repeat it.
     */
    internal var pendingAction: (() -> Unit)? = { SubscriptionLoader(this)(null) }
    internal var config: ClientConfig? = null
    /**
     * Products known to handlePurchase; while this list is empty, every purchase is ignored.
     */
    internal var products: List<BillingApi.ProductDetails> = emptyList()
    /** The name the purchase handlers give [authHost]. */
    internal val purchaseHelper: AuthHost get() = authHost

    init {
        // Connection progress feeds the loading overlay; on success the connection is logged and
        // tracked before the pending action runs.
        authHost.framework.billing.connect(authHost.activity)
            .withLoading(loadingState::loading)
            .onSuccess {
                interactor.tracker.verbose("Billing service connected and ready to make purchases.")
                billingListener.openEvent.track()
                pendingAction?.invoke()
                pendingAction = null
            }
            .onError { handleBillingError(it) }
            .start()
        interactor.downloads.getConfigCursor().load(
            onLoaded = {
                ConfigLoadedHandler(this)(it)
            }
        )
        secondaryButton.visible = false
        primaryButton.visible = false
        // wrap returns a disposer, and adding it as a destroy action unbinds the submit click when
        // the view model is destroyed.
        addOnDestroyAction(submitControl.wrap(::handleSubmit))
    }

    /**
     * Releases the billing framework's hold on the host activity.
     */
    override fun onDestroyed() {
        authHost.framework.billing.onHostDestroyed(authHost.activity)
    }

    internal fun addDisposable(dispose: () -> Unit) = addOnDestroyAction(dispose)

    private fun handleSubmit() {
        // Does nothing when no card is selected or the index falls outside the current product
        // list; for example, index 2 with one product shown gives null.
        selectedIndex()?.let { index ->
            productsState.value.getOrNull(index)?.let {
                authHost.framework.billing.launchBillingFlow(it)
            }
        }
    }

    /**
     * Collapses the list to the purchased product and shows the approved explanation when approved
     * is true, otherwise the pending one; submit is hidden either way. The update is gated by
     * whenEqual on isLoading() and false.
     */
    internal fun showProductState(product: BillingApi.ProductDetails, approved: Boolean) {
        whenEqual(loadingState.isLoading(), false) {
            productsState.value = listOf(product)
            primaryButton.visible = approved
            secondaryButton.visible = !approved
            submitControl.visible = false
        }
    }

    internal fun handlePurchase(purchase: BillingApi.Purchase) {
        interactor.tracker.verbose("New purchase: ${purchase.productId}, state: ${purchase.state}, acknowledged: ${purchase.acknowledged}")
        // Purchases whose productId matches no entry in products are dropped. A purchase in any
        // state other than Approved shows as pending, and one that is approved and acknowledged
        // shows as approved.
        products.firstOrNull { it.productId == purchase.productId }?.let { product ->
            if (purchase.state != BillingApi.PurchaseState.Approved) {
                showProductState(product, false)
            } else if (purchase.acknowledged) {
                showProductState(product, true)
            } else {
                // Approved but not yet acknowledged: verify with the backend first
                interactor.tracker.verbose("Verifying purchase: ${purchase.productId}, order id: ${purchase.orderId}")
                // A successful verification shows the product as approved, and any error falls
                // back to the pending view.
                authHost.verifyPurchase(purchase.productId, purchase.token)
                    .withLoading(loadingState::loading)
                    .onSuccess {
                        interactor.tracker.verbose("Verified purchase: ${purchase.productId}, order id: ${purchase.orderId}")
                        showProductState(product, true)
                    }
                    .onError {
                        showProductState(product, false)
                    }
                    .start()
            }
        }
    }

    internal fun handleBillingError(billingError: BillingError) {
        // Also gated on loading being false; it hides the products and the pending explanation,
        // disables submit and passes the error message to the dialog.
        whenEqual(loadingState.isLoading(), false) {
            interactor.tracker.warn("Billing error: $billingError")
            productsState.visible = false
            secondaryButton.visible = false
            submitControl.setEnabled(false)
            errorDialog.accept(billingError.message)
        }
    }
}
