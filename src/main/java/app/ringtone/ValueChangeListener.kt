package app.ringtone

import android.media.MediaPlayer

/**
 * A tone that has played to its end turns the player's value off, which releases the player.
 */
class ValueChangeListener(private val player: RingtonePlayer) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        // Not called while the player loops, so a looping tone stays on until stopped.
        player.value = false
    }
}
