/*
 * Stores a loaded client config on the view model, then subscribes the terms and privacy click
 * handlers, which read that config when fired; each subscription is registered through
 * addDisposable.
 */
package app.billing

import app.config.ClientConfig
import kotlin.jvm.internal.Lambda

class ConfigLoadedHandler(
    val viewModel: SubscriptionViewModel
) : Lambda<Unit>(1), Function1<ClientConfig, Unit> {
    override fun invoke(param1: ClientConfig) {
        val config = param1
        val vm = viewModel
        vm.config = config
        vm.addDisposable(vm.primaryClickEvent.subscribe(TermsClickHandler(vm)))
        vm.addDisposable(vm.secondaryClickEvent.subscribe(PrivacyClickHandler(vm)))
    }
}
