package app.audio

import android.media.MediaPlayer
import app.ringtone.RingtonePlayer
import app.video.VideoPlayer

/**
 * Called when the owner's media is ready to play: a sound marks itself ready, a ringtone loops and
 * starts if still wanted, and a background video loops without sound.
 */
class PreparedListener(private val owner: Any) : MediaPlayer.OnPreparedListener {
	override fun onPrepared(mp: MediaPlayer) {
		when (owner) {
			is SoundPlayer -> owner.ready = true
			is RingtonePlayer -> {
				// Looping is set on the prepared player before playback starts.
				mp.isLooping = true
				owner.isLooping = true
				owner.startPlayback()
			}
			is VideoPlayer -> {
				mp.isLooping = true
				// The background video plays muted; clearing the buffering flag ends the loading
				// state.
				mp.setVolume(0f, 0f)
				owner.bufferingState.value = false
			}
		}
	}
}
