/*
 * Signs in, switches the bottom menu to the profile tab, and opens the profile editor. The
 * username row is found by the current username's text, and the new name is entered and saved in
 * the dialog it opens. The test then checks the backend record and the row's value.
 */
package app.profile2

import android.widget.Button
import android.widget.EditText
import app.screen.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import start.Account
import start.AppRun
import start.WithBackend
import love.magicmirror.R

/**
 * The profile editor's username row opens the username dialog; the name saved there becomes the
 * user's username on the server and shows in the row.
 */
@RunWith(RobolectricTestRunner::class)
class UsernameEditTest : WithBackend() {

    @Test
    fun newUsernameIsSavedAndListed() {
        val dora = Account(backend, "Dora")
        val main = AppRun.signIn(dora) as MainActivity
        // Selecting the menu item directly, then settling, lets the profile tab's views exist
        // before edit_profile is looked up.
        main.bottomMenu.selectedItemId = R.id.action_profile
        AppRun.settle()
        AppRun.click(main.findViewById(R.id.edit_profile))
        val edit = AppRun.follow()!!
        var row = AppRun.viewWithText(edit, dora.username) as android.view.View
        // The view holding the username text is climbed until a clickable ancestor is reached;
        // that is the row that takes the tap.
        while (!row.isClickable) row = row.parent as android.view.View
        AppRun.click(row)

        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        (AppRun.find(dialog) { it.id == R.id.input_edit } as EditText).setText("dora_new")
        // The save button is found by its label among the dialog's views.
        AppRun.click(AppRun.find(dialog) { it is Button && it.text.toString() == edit.getString(R.string.dialog_save) }!!)
        AppRun.await { synchronized(backend.state.lock) { dora.record.username } == "dora_new" }
        AppRun.await { AppRun.texts(edit).contains("dora_new") }
        val texts = AppRun.texts(edit)
        // A row's value is the text right after its title in the activity's text order.
        assertEquals("dora_new", texts[texts.indexOf(edit.getString(R.string.profile_username)) + 1])
    }
}
