/*
 * Logs and then opens the terms of service URL from the view model's config; if config, policies
 * or the URL is null, nothing opens and no terms event is tracked.
 */
package app.billing

import app.avatarupload.UrlLauncher
import kotlin.jvm.internal.FunctionReferenceImpl

class TermsClickHandler(private val receiver: Any?): Function0<Unit> {
    override fun invoke() {
        val vm = (receiver as SubscriptionViewModel)
        vm.interactor.logger.verbose("Opening Terms of Service url: ${vm.config?.policies?.termsOfServiceUrl}")
        vm.config?.policies?.termsOfServiceUrl?.let {
            vm.billingListener.termsEvent.track()
            UrlLauncher.open(it, vm.interactor.context())
        }
    }
}
