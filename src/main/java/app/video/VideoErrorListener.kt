package app.video

import android.media.MediaPlayer

/**
 * A stream that fails leaves the background without video: buffering ends and the error is
 * handled here, so VideoView shows no dialog.
 */
class VideoErrorListener(private val player: VideoPlayer) : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        player.bufferingState.value = false
        return true
    }
}
