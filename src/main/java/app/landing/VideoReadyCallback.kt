/*
 * Reacts to video-player state: only when playback is reported as started does it log, unsubscribe
 * itself via the shared reference, and possibly hide the splash.
 */
package app.landing

import kotlin.jvm.internal.Ref

class VideoReadyCallback(
        private val owner: LandingPresenter,
        private val unsubscribe: Ref.ObjectRef<(() -> Unit)?>
) : (Boolean) -> Unit {

    override fun invoke(isPlaying: Boolean) {
        if (isPlaying) {
            owner.interactor.logger().d("Video is playing.")
            unsubscribe.element?.invoke()
            unsubscribe.element = null
            if (!owner.splashShown) {
                owner.hideSplash()
            }
        }
    }
}
