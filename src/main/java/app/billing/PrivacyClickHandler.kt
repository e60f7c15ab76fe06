/*
 * Logs and then opens the privacy policy URL from the view model's config; if config, policies or
 * the URL is null, nothing opens and no privacy event is tracked.
 */
package app.billing

import app.avatarupload.UrlLauncher
import kotlin.jvm.internal.FunctionReferenceImpl

class PrivacyClickHandler(private val receiver: Any?): Function0<Unit> {
    override fun invoke() {
        val vm = (receiver as SubscriptionViewModel)
        vm.interactor.logger.verbose("Opening Privacy Policy url: ${vm.config?.policies?.privacyPolicyUrl}")
        vm.config?.policies?.privacyPolicyUrl?.let {
            vm.billingListener.privacyEvent.track()
            UrlLauncher.open(it, vm.interactor.context())
        }
    }
}
