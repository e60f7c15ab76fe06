package app.profile2

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.profile.SignedIn
import backend.BackendServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import app.screen.myprofile.edit.property.ProfilePropertyEditorActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import start.AppRun
import love.magicmirror.R
import java.util.concurrent.TimeUnit

/**
 * The own profile's "edit profile" opens the property list; the height row opens its editor,
 * whose new value is saved when the editor closes and shows in the list.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileEditTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = AppRun.startBackend()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private fun press(view: View) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 0f, 0f, 0))
        AppRun.settle()
    }

    @Test
    fun newHeightIsSavedAndListed() {
        val (main, user) = SignedIn.profileTab(backend)
        SignedIn.click(main, R.id.edit_profile)
        val edit = SignedIn.follow().get()
        val notSet = edit.getString(R.string.profile_property_not_set)
        assertTrue(AppRun.texts(edit).containsAll(listOf(edit.getString(R.string.profile_smoking), notSet)))
        SignedIn.clickRow(edit, edit.getString(R.string.profile_height))
        val editor = SignedIn.follow()
        press(editor.get().findViewById(R.id.increase))
        SignedIn.click(editor.get(), R.id.next)
        SignedIn.close(editor)
        assertEquals(1810, (user.fields["height"] as Number).toInt())
        val texts = AppRun.texts(edit)
        assertEquals("181 cm", texts[texts.indexOf(edit.getString(R.string.profile_height)) + 1])
    }

    @Test
    fun heightStopsAtItsLowestValue() {
        val (main, user) = SignedIn.profileTab(backend)
        SignedIn.click(main, R.id.edit_profile)
        val edit = SignedIn.follow().get()
        SignedIn.clickRow(edit, edit.getString(R.string.profile_height))
        val editor = SignedIn.follow()
        // Held down, the minus button steps on every 30 ms: far past 122 cm in 3 s.
        val minus = editor.get().findViewById<View>(R.id.decrease)
        val now = SystemClock.uptimeMillis()
        minus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        minus.dispatchTouchEvent(MotionEvent.obtain(now, now + 3000, MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertTrue(AppRun.texts(editor.get()).contains("122 cm"))
        SignedIn.click(editor.get(), R.id.next)
        SignedIn.close(editor)
        assertEquals(1220, (user.fields["height"] as Number).toInt())
    }

    @Test
    fun editorWithoutPropertyCloses() {
        val editor = Robolectric.buildActivity(ProfilePropertyEditorActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ProfilePropertyEditorActivity::class.java)).setup().get()
        assertTrue(editor.isFinishing)
    }
}
