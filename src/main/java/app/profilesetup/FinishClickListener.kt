package app.profilesetup

import android.view.View
import app.account.ProfileInitState
import app.account.ProfileInitState.Stage.Finished

class FinishClickListener(private val fragment: ProfileSetupFinishFragment, private val flags: Int) : View.OnClickListener {

    /**
     * Flags above [ProfileSetupFinishFragment.defaultFlags] mean next: the stage becomes Finished
     * and the host is told, so it can leave for the main screen. Otherwise back returns to the last
     * property's editor.
     */
    override fun onClick(v: View?) {
        if (flags > ProfileSetupFinishFragment.defaultFlags) {
            // The notifier is handed to the update, so the host hears only once Finished is
            // stored.
            val notifier = ProfileSetupFinishNotifier(fragment)
            fragment.stateHolder.update({ it.copy(stage = Finished) }, notifier)
        } else {
            // No notifier here: going back leaves the host alone.
            fragment.stateHolder.update(ProgressResetMapper)
        }
    }
}
