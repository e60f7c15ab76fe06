package app.ringtone

import android.os.VibrationEffect

/**
 * One vibration of the ringtone's pattern: entry index * 2 + 1 of the pattern is how long it lasts.
 * Nothing happens once the ringtone has stopped.
 */
class RetryRunnable(private val player: RingtonePlayer, private val index: Int) : Runnable {
    override fun run() {
        // A stopped ringtone may have no pattern left; the vibration is then skipped.
        val pattern = player.vibratePattern ?: return
        // Index 2 reads entry 5; an entry past the pattern's end vibrates nothing.
        val duration = pattern.getOrNull(index * 2 + 1) ?: return
        if (player.value) {
            player.vibration.vibrator.vibrate(
                VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE)
            )
        }
    }
}
