package app.call.outgoing

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.call.incoming.CallStateUpdater
import app.components.call.CallActivity
import app.image.ImageViewBinding
import app.textfield.TextViewBinding
import app.ui.base.BaseFragment
import call.model.CallSession.EndReason
import love.magicmirror.R
import ui.binding.ClickSource

/**
 * The call this user started, while it rings: the callee's avatar and name and a button that
 * cancels the call. When the call is answered or ends the activity picks the screen for the new
 * state.
 */
class OutgoingCallFragment : BaseFragment<Any>(R.layout.call_outgoing_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This fragment only works inside CallActivity; any other host throws here.
        val activity = requireActivity() as CallActivity
        val avatar = ImageViewBinding(view.findViewById<ImageView>(R.id.avatar), framework.imageLoader, true)
        val title = TextViewBinding(view.findViewById<TextView>(R.id.title))
        val cancel = ClickSource(view.findViewById<View>(R.id.cancel))

        framework.calls.withManager { player ->
            // With video calls off the activity finishes on its own.
            if (player == null) return@withManager
            val outgoing = player.observeResults()
            // Both subscriptions end with the view, not with the player.
            addDestroyAction(outgoing.observe { call ->
                if (call == null) {
                    // Null means the call is no longer ringing, so the activity moves on.
                    activity.updateState()
                } else {
                    // The callee is the participant who did not start the call.
                    val callee = call.participants.firstOrNull { it.userId != call.caller.userId }
                        ?: call.participants.firstOrNull()
                    // The large avatar is preferred; the small one fills in when it is missing.
                    avatar.value = callee?.largeAvatar ?: callee?.avatar
                    // With no participant, the title shows an empty name instead of failing.
                    title.value = getString(R.string.call_outgoing_title, callee?.displayedName ?: "")
                }
            })
            addDestroyAction(cancel.listen {
                // A tap when there is no outgoing call does nothing.
                outgoing.value?.let { call ->
                    viewModel.tracker.log("Canceling call ${call.id}")
                    // Ends the call as canceled; CallStateUpdater then updates the activity.
                    player.findItemBy(call.id, EndReason.Canceled).execute(CallStateUpdater(activity))
                }
            })
        }
    }
}
