package app.video

import android.media.MediaPlayer

/**
 * Keeps the player's buffering state in step with the stream: on while the stream stalls, off once
 * it plays again.
 */
class VideoInfoListener(private val player: VideoPlayer) : MediaPlayer.OnInfoListener {
    override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        when (what) {
            MediaPlayer.MEDIA_INFO_BUFFERING_START -> player.bufferingState.value = true
            MediaPlayer.MEDIA_INFO_BUFFERING_END,
            MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> player.bufferingState.value = false
        }
        return false
    }
}
