/*
 * Zero-argument function that, each time it is called, shows the stored fragment in the stored
 * ProfilePropertyEditorActivity.
 */
package app.profile.edit

import androidx.fragment.app.Fragment
import app.screen.myprofile.edit.property.ProfilePropertyEditorActivity

internal class PropertyEditorLauncher(
    val activity: ProfilePropertyEditorActivity,
    val fragment: Fragment,
) : () -> Unit {
    override fun invoke() {
        activity.showFragment(fragment)
    }
}
