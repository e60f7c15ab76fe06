/*
 * Wraps a MediaPlayer for one resource, played as a sonification on its own new audio session,
 * with ready, paused and playing flags.
 */
package app.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer

class SoundPlayer(context: Context, resId: Int) {
	val player: MediaPlayer = MediaPlayer.create(
		context,
		resId,
		AudioAttributes.Builder()
			.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
			.setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
			.build(),
		(context.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
			.generateAudioSessionId()
	)

	var ready = false
	var paused = false
	var playing = false

	init {
		// MediaPlayer.create returns a player already prepared, so it starts ready.
		ready = true
		player.setOnPreparedListener(PreparedListener(this))
	}
}
