package app.settings

import android.widget.CompoundButton
import backend.BackendServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import love.magicmirror.R
import start.AppRun

/**
 * Own profile → settings: the notification switches show the account's settings, a change is
 * sent to the server, and switching a master off disables its category switches.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationPreferencesTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = AppRun.startBackend()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    @Test
    fun switchesSendSettingsAndMasterDisablesCategories() {
        val user = SignIn.newUser(backend, "Dora")
        val settings = SignIn.openSettings(user)!!
        assertTrue(AppRun.fragments(settings).contains(SettingsFragment::class.java.name))
        assertTrue(AppRun.texts(settings).contains(user.email))
        val likes = settings.findViewById<CompoundButton>(R.id.inapp_likes)
        assertTrue(likes.isChecked && likes.isEnabled)

        SignIn.tap(likes)
        assertEquals(false, synchronized(backend.state.lock) { user.settings["stream_new_like"] })

        SignIn.tap(settings.findViewById(R.id.push))
        assertEquals(false, synchronized(backend.state.lock) { user.settings["push_notifications"] })
        assertFalse(settings.findViewById<CompoundButton>(R.id.push_messages).isEnabled)
        assertTrue(settings.findViewById<CompoundButton>(R.id.inapp_messages).isEnabled)
    }
}
