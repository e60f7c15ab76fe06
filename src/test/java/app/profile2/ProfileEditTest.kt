package app.profile2

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.screen.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import app.screen.myprofile.edit.property.ProfilePropertyEditorActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import start.Account
import start.AppRun
import start.WithBackend
import love.magicmirror.R
import java.util.concurrent.TimeUnit

/**
 * The own profile's "edit profile" opens the property list; the height and smoking rows open their
 * editors, whose new value is saved when the editor closes and shows in the list; the show-age row
 * toggles the setting.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileEditTest : WithBackend() {

    /**
     * Sends a real down and up 10 ms apart rather than a click, for buttons that act on touch and
     * repeat while held.
     */
    private fun press(view: View) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 0f, 0f, 0))
        AppRun.settle()
    }

    /** Signs [user] in and opens the property list from the own profile tab's "edit profile". */
    private fun openPropertyList(user: Account): Activity {
        val main = AppRun.openProfileTab(AppRun.signIn(user) as MainActivity)
        AppRun.click(main.findViewById(R.id.edit_profile))
        return AppRun.follow()!!
    }

    /** Taps the row [title] (height unless told) of [edit] and starts the editor it asks for, as the system would; returns its controller. */
    private fun openEditor(edit: Activity, title: Int = R.string.profile_height): ActivityController<out Activity> {
        AppRun.clickRow(edit, edit.getString(title))
        // The test runner does not start activities itself, so the intent the row sent is taken
        // and built by hand.
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
        // setup runs the editor through create, start and resume.
        return Robolectric.buildActivity(type, next).setup().also { AppRun.settle() }
    }

    /** Ends the activity of [screen] once it has finished itself, as the system would. */
    private fun close(screen: ActivityController<out Activity>) {
        // Precondition: the editor must have finished itself, for example through its next button.
        check(screen.get().isFinishing) { "${screen.get().javaClass.simpleName} is still open" }
        // Taking the editor down is what saves its value, as the list's description says.
        screen.pause().stop().destroy()
        AppRun.settle()
    }

    @Test
    fun newHeightIsSavedAndListed() {
        val user = Account(backend, "Dora")
        val edit = openPropertyList(user)
        val notSet = edit.getString(R.string.profile_property_not_set)
        // Smoking starts unset.
        assertTrue(AppRun.texts(edit).containsAll(listOf(edit.getString(R.string.profile_smoking), notSet)))
        val editor = openEditor(edit)
        // One step up gives 181 cm. The server holds ten times the centimetres shown: 1810.
        press(editor.get().findViewById(R.id.increase))
        AppRun.click(editor.get().findViewById(R.id.next))
        close(editor)
        AppRun.await { synchronized(backend.state.lock) { (user.record.fields["height"] as? Number)?.toInt() } == 1810 }
        val texts = AppRun.texts(edit)
        // The row's value is the text right after its title.
        assertEquals("181 cm", texts[texts.indexOf(edit.getString(R.string.profile_height)) + 1])
    }

    /** The value [edit] shows next to the title [title]. */
    private fun rowValue(edit: Activity, title: Int): String? =
        AppRun.texts(edit).let { it.getOrNull(it.indexOf(edit.getString(title)) + 1) }

    @Test
    fun choiceIsPickedByItsLabelAndListed() {
        // The phone's media player knows the sound the choices make.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://love.magicmirror/${R.raw.neon_switch}"), ShadowMediaPlayer.MediaInfo(300, 0))
        val user = Account(backend, "Dora")
        val edit = openPropertyList(user)
        val editor = openEditor(edit, R.string.profile_smoking)
        assertTrue(AppRun.texts(editor.get()).containsAll(listOf("No", "Occasionally", "Yes")))
        AppRun.clickRow(editor.get(), "Occasionally")
        AppRun.click(editor.get().findViewById(R.id.next))
        close(editor)
        // The server stores "occasionally" for the label "Occasionally".
        AppRun.await { synchronized(backend.state.lock) { user.record.fields["smoking"] } == "occasionally" }
        AppRun.await { rowValue(edit, R.string.profile_smoking) == "Occasionally" }
    }

    @Test
    fun showAgeIsToggled() {
        val user = Account(backend, "Dora")
        val edit = openPropertyList(user)
        assertEquals(edit.getString(R.string.profile_show_age_show), rowValue(edit, R.string.profile_show_age))
        AppRun.clickRow(edit, edit.getString(R.string.profile_show_age))
        // Tapping the show-age row toggles the setting at once, with no editor.
        AppRun.await { synchronized(backend.state.lock) { !user.record.showAge } }
        AppRun.await { rowValue(edit, R.string.profile_show_age) == edit.getString(R.string.profile_show_age_hide) }
    }

    @Test
    fun heightStopsAtItsLowestValue() {
        val user = Account(backend, "Dora")
        val editor = openEditor(openPropertyList(user))
        // Held down, the minus button steps on every 30 ms: far past 122 cm in 3 s.
        val minus = editor.get().findViewById<View>(R.id.decrease)
        val now = SystemClock.uptimeMillis()
        minus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // 3 s of looper time with the minus button held.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        minus.dispatchTouchEvent(MotionEvent.obtain(now, now + 3000, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // Stops at 122 cm, stored as 1220.
        assertTrue(AppRun.texts(editor.get()).contains("122 cm"))
        AppRun.click(editor.get().findViewById(R.id.next))
        close(editor)
        AppRun.await { synchronized(backend.state.lock) { (user.record.fields["height"] as? Number)?.toInt() } == 1220 }
    }

    @Test
    fun editorWithoutPropertyCloses() {
        // An editor started with no property named finishes at once.
        val editor = Robolectric.buildActivity(ProfilePropertyEditorActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ProfilePropertyEditorActivity::class.java)).setup().get()
        assertTrue(editor.isFinishing)
    }
}
