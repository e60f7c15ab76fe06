package app.listeners

import android.view.View
import app.settings.DeleteAccountDialog
import app.settings.FragmentMessageSetter
import app.settings.SettingsFragment

/**
 * Asks for the password in a [DeleteAccountDialog]; the password confirmed there goes to the
 * fragment's messages.
 */
class DeleteAccountClick(private val fragment: SettingsFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // The dialog lives in the fragment's child manager, so it belongs to this fragment.
        DeleteAccountDialog<SettingsFragment>()
            .withArgs(DeleteAccountDialog.DialogArgs(SettingsFragment::class.java, FragmentMessageSetter))
            .showIfAbsent(fragment.childFragmentManager)
    }
}
