/*
 * Drives two ringtone players from observed call state and a mute flag. Any change to one of the
 * three observables recomputes both players. The incoming player plays while a selection is
 * present, the outgoing player plays while the results report Ringing, and muting turns both off.
 */
package app.ringtone

import android.content.Context
import app.player.PlayerController
import app.state2.StateHolder
import call.model.CallSession.CallState
import love.magicmirror.R

class CallRingtoneController(context: Context, controller: PlayerController) {
    private val incomingPlayer = RingtonePlayer(context, R.raw.ringtone, longArrayOf(50, 220, 390, 560, 730, 900, 1070, 1240, 1410),
        longArrayOf(50, 1580), controller.getTrack())
    /**
     * The outgoing player has no vibration pattern, so it never vibrates.
     */
    private val outgoingPlayer = RingtonePlayer(context, R.raw.outgoing_call, longArrayOf(200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000), null,
        controller.getStatus())
    private val callState = controller.observeSelection()
    private val ringState = controller.observeResults()
    private val muted = StateHolder(false)
    /**
     * Registration happens at construction, and the values returned by observe are kept in this
     * public list.
     */
    val listeners = listOf(
        callState.observe { updatePlayers() },
        ringState.observe { updatePlayers() },
        muted.observe { updatePlayers() }
    )

    private fun updatePlayers() {
        // With muted true, both players are set to false whatever the call state is.
        incomingPlayer.value = callState.value != null && !muted.value
        outgoingPlayer.value = ringState.value?.state == CallState.Ringing && !muted.value
    }
}
