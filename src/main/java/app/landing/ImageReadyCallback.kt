/*
 * Reacts to image-loader updates: on the first non-null URL it logs, cancels its own subscription
 * through the shared reference, and hides the splash unless splashShown is set.
 */
package app.landing

import kotlin.jvm.internal.Ref

class ImageReadyCallback(
        private val owner: LandingPresenter,
        private val unsubscribe: Ref.ObjectRef<(() -> Unit)?>
) : (String?) -> Unit {

    override fun invoke(url: String?) {
        if (url == null) {
            return
        }
        owner.interactor.logger().d("Image is displayed.")
        unsubscribe.element?.invoke()
        unsubscribe.element = null
        if (!owner.splashShown) {
            owner.hideSplash()
        }
    }
}
