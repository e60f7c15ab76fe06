/*
 * Given landing data, waits for whichever background media is present before hiding the splash. A
 * video URL takes precedence over an image URL, and with neither the splash is hidden at once.
 */
package app.landing

import datamodels.LandingData
import kotlin.jvm.internal.Ref

class LandingMediaWaiter(private val owner: LandingPresenter) : (LandingData) -> Unit {

    override fun invoke(landingData: LandingData) {
        val backgroundVideo = landingData.videoUrl
        val backgroundImage = landingData.backgroundUrl
        if (backgroundVideo != null) {
            owner.interactor.logger().d("Waiting for video...")
            // Shared with the callback so it can unsubscribe itself once the media is ready
            val unsubscribe = Ref.ObjectRef<(() -> Unit)?>()
            // The ref is filled only after subscribe returns, so the callback can clear it on a
            // later notification.
            unsubscribe.element = owner.videoPlayer.subscribe(VideoReadyCallback(owner, unsubscribe))
        } else if (backgroundImage != null) {
            owner.interactor.logger().d("Waiting for image...")
            val unsubscribe = Ref.ObjectRef<(() -> Unit)?>()
            unsubscribe.element = owner.imageLoader.subscribe(ImageReadyCallback(owner, unsubscribe))
        } else {
            owner.hideSplash()
        }
    }
}
