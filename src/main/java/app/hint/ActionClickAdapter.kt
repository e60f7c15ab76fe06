package app.hint

import adapter.ItemViewHolder
import android.view.View
import app.profilesetup.ProfileSetupInitFragment
import app.profilesetup.ProfileSetupInitNotifier
import app.profilesetup.ProgressInitMapper
import ui.binding.ClickSource
import ui.binding.RemoveListenerAction
import ui.binding.TextBinding

/**
 * Passes a view's clicks on to the listeners of the binding or control that owns the view.
 */
class ActionClickAdapter(private val owner: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (owner) {
            // Clicks within the throttle interval of the last one are dropped.
            is ClickSource -> owner.throttle.runThrottled(RemoveListenerAction(owner))
            is TextBinding -> owner.listeners.forEach { it() }
            is HintSpotlight -> owner.listeners.forEach { it() }
            is ItemViewHolder<*> -> owner.performClick()
            // Next on the first setup screen starts the steps at the first property and tells the
            // host, which shows that step.
            is ProfileSetupInitFragment -> owner.stateHolder.update(ProgressInitMapper, ProfileSetupInitNotifier(owner))
        }
    }
}
