// Stand-in for the Agora RTC SDK's VideoCanvas (io.agora.rtc.video, not served): which view shows whose video.
package io.agora.rtc.video

import android.view.View

/**
 * Binds the video of [uid] (0 = this device) to [view], a renderer made by
 * `RtcEngine.CreateRendererView`.
 */
class VideoCanvas(
    @JvmField var view: View?,
    @JvmField var renderMode: Int,
    @JvmField var uid: Int
) {
    companion object {
        /** The video fills the view, cropped to its aspect. */
        const val RENDER_MODE_HIDDEN = 1
    }
}
