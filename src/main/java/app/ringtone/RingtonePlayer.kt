/*
 * Plays a raw audio resource as a ringtone, switched on and off through the boolean value. Turning
 * it on creates a MediaPlayer with ringtone audio attributes and a fresh session the first time,
 * or reuses the existing one. startPlayback starts audio only when value and isLooping are both
 * true, and then posts the start delays and vibration steps on a main-thread handler. Turning it
 * off removes those posts, releases the player and cancels vibration.
 */
package app.ringtone

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import app.audio.PreparedListener
import app.binding.ResettableWrapper as BeatIndicator
import app.binding.UpdateWrapper
import app.binding.ValueHolder
import polling.VisibilityPoller
import app.vibration.VibrationHelper

class RingtonePlayer(private val context: Context, private val rawResId: Int, private val startDelays: LongArray,
                     internal val vibratePattern: LongArray?, internal val beat: BeatIndicator): ValueHolder<Boolean>, UpdateWrapper {
    /**
     * Main-looper handler, so posted runnables run on the UI thread and can all be removed
     * together when playback is switched off.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    internal val vibration = VibrationHelper(context)

    override var value: Boolean = false
        set(value) {
            // Setting the same value again is ignored, so the player is not re-created or stopped
            // twice.
            if (field == value) return
            field = value
            if (value) { // Starting
                val mp = mediaPlayer
                // An existing player is reused, but startPlayback still waits for isLooping.
                if (mp != null) startPlayback()
                else {
                    val attrs = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    val sessionId = audioManager.generateAudioSessionId()
                    MediaPlayer.create(context, rawResId, attrs, sessionId).apply {
                        setOnPreparedListener(PreparedListener(this@RingtonePlayer))
                        setOnCompletionListener(ValueChangeListener(this@RingtonePlayer))
                        mediaPlayer = this
                    }
                }
            } else {
                // Clears every pending start-delay and vibration post made on this handler.
                handler.removeCallbacksAndMessages(null)
                // Pause and rewind happen only while looping and playing, but reset and release
                // below always run.
                if (isLooping) {
                    if (mediaPlayer?.isPlaying == true) {
                        mediaPlayer?.pause()
                        mediaPlayer?.seekTo(0)
                    }
                }
                mediaPlayer?.reset()
                mediaPlayer?.release()
                // Clearing the player makes the next switch-on build a fresh one.
                mediaPlayer = null
                // Reset so that startPlayback on a new player waits until isLooping is set again.
                isLooping = false
                (vibration.vibrator as Vibrator).cancel()
            }
        }

    override fun wrap(update: () -> Unit): () -> Unit = beat.wrap(update)

    internal var mediaPlayer: MediaPlayer? = null
    internal var isLooping: Boolean = false
    internal fun startPlayback() {
        // Both the on switch and isLooping must be true before audio starts.
        if (!value || !isLooping) return
        mediaPlayer?.apply {
            // This return exits startPlayback itself, so an already playing player gets no
            // duplicate delay or vibration posts.
            if (isPlaying) return
            start()
            // For the incoming player this posts nine runnables at 50 to 1410 ms.
            startDelays.forEach { ms ->
                handler.postDelayed(VisibilityPoller(this@RingtonePlayer), ms)
            }
        } ?: return
        vibratePattern?.let { pattern ->
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Vibration is skipped when the ringer is in silent mode.
            if (audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                // Only every second entry of the pattern is used, as a start delay
                val repeats = pattern.size / 2
                for (i in 0 until repeats) {
                    // The incoming pattern [50, 1580] gives one post at 50 ms, and an odd-length
                    // pattern drops its last entry.
                    handler.postDelayed(RetryRunnable(this, i), pattern[i * 2])
                }
            }
        }
    }
}
