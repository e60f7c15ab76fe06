package call.incoming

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
import core.videocall.animation.PulseAvatarView
import love.magicmirror.R
import ui.binding.ClickSource

/**
 * The full-screen incoming call: the caller's avatar with a pulse around it, and accept and
 * decline. When the call stops waiting (answered, declined or cancelled by the caller) the
 * activity picks the screen for the new state.
 */
class IncomingCallFragment : BaseFragment<Any>(R.layout.call_incoming_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = requireActivity() as CallActivity
        val avatar = ImageViewBinding(view.findViewById<ImageView>(R.id.avatar), framework.imageLoader, true)
        val title = TextViewBinding(view.findViewById<TextView>(R.id.title))
        val accept = ClickSource(view.findViewById<View>(R.id.accept))
        val reject = ClickSource(view.findViewById<View>(R.id.reject))
        view.findViewById<PulseAvatarView>(R.id.pulse).apply {
            anchor = view.findViewById<View>(R.id.avatar)
            active = true
        }

        framework.calls.withManager { player ->
            // With video calls off the activity finishes on its own.
            if (player == null) return@withManager
            // Holds the call still waiting for an answer, and becomes null once it stops waiting.
            val selection = player.observeSelection()
            // The caller hears that this phone rings.
            selection.value?.let { player.findSource(it.reportId).execute() }
            // Each subscription is a destroy action, so it ends with the view.
            addDestroyAction(selection.observe { call ->
                if (call == null) {
                    // A null call means the wait is over, so the activity chooses the screen for
                    // the new state.
                    activity.updateState()
                } else {
                    // Falls back to the small avatar when there is no large one. A missing name
                    // leaves an empty slot in the title.
                    avatar.value = call.user.largeAvatar ?: call.user.avatar
                    title.value = getString(R.string.call_incoming_title, call.user.displayedName ?: "")
                }
            })
            addDestroyAction(accept.listen {
                // The selection is read at tap time, so a tap after the call has ended does
                // nothing.
                selection.value?.let { call ->
                    viewModel.tracker.log("Accepting call ${call.reportId}")
                    // A failed join leaves the incoming call in place, so the screen stays.
                    player.findTarget(call.reportId).execute(CallStateUpdater(activity))
                }
            })
            addDestroyAction(reject.listen {
                // Reading at tap time applies here too; declining ends the call with the reason
                // Rejected.
                selection.value?.let { call ->
                    viewModel.tracker.log("Rejecting call ${call.reportId}")
                    player.findItemBy(call.reportId, EndReason.Rejected).execute(CallStateUpdater(activity))
                }
            })
        }
    }
}
