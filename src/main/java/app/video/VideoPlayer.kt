/*
 * Plays a URI string in a `VideoView` as a bindable text value. Setting a new string stops any
 * current playback, clears the buffering flag, then starts the new source, while null just stops.
 * The prepared, info and error listeners get this player so they can act on it.
 */
package app.video

import android.net.Uri
import android.view.View
import android.widget.VideoView
import app.audio.PreparedListener
import app.binding.ValueSource
import app.logging.LoggerFactory
import app.state2.StateHolder
import app.ui2.ViewVisibility
import app.binding.BindableText

class VideoPlayer(
    private val videoView: VideoView,
    loggerFactory: LoggerFactory?
) : ViewVisibility(videoView, View.GONE), BindableText<String?> {

    private var source: String? = null

    private val logger = loggerFactory?.getLogger(VideoPlayer::class.java)

    /**
     * Writable state kept public so the listeners can set it. `buffering` exposes the same holder
     * read-only.
     */
    val bufferingState = StateHolder(false)

    val buffering: ValueSource<Boolean> = bufferingState

    init {
        videoView.setOnPreparedListener(PreparedListener(this))
        videoView.setOnInfoListener(VideoInfoListener(this))
        videoView.setOnErrorListener(VideoErrorListener(this))
    }

    override var value: String?
        get() = source
        set(s) {
        // Setting the same string again does nothing, so playback is not restarted.
        if (s != source) {
            logger?.verbose("Source set to: ${s}")
            if (source != null) {
                videoView.stopPlayback()
                source = null
            }
            // Cleared before each new source, so a stale buffering flag never carries over.
            bufferingState.value = false
            if (s != null) {
                source = s
                videoView.setVideoURI(Uri.parse(s))
                videoView.start()
            }
        }
    }

}
