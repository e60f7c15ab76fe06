/*
 * Signs in, opens settings and works two notification switches, checking each change in the
 * backend's stored settings for the user. Turning off the in-app likes switch must set
 * stream_new_like to false. Turning off the push master must set push_notifications to false and
 * disable the push messages switch, while the in-app messages switch stays enabled.
 */
package app.settings

import android.widget.CompoundButton
import app.screen.main.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import love.magicmirror.R
import start.Account
import start.AppRun
import start.WithBackend

/**
 * Own profile → settings: the notification switches show the account's settings, a change is
 * sent to the server, and switching a master off disables its category switches.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationPreferencesTest : WithBackend() {

    @Test
    fun switchesSendSettingsAndMasterDisablesCategories() {
        val user = Account(backend, "Dora", avatar = false).apply { confirmEmail() }
        val settings = AppRun.openSettings(AppRun.signIn(user) as MainActivity)!!
        assertTrue(AppRun.fragments(settings).contains(SettingsFragment::class.java.name))
        // The account's email among the texts shows that the settings have loaded before any
        // switch is read.
        AppRun.await { AppRun.texts(settings).contains(user.email) }
        val likes = settings.findViewById<CompoundButton>(R.id.inapp_likes)
        assertTrue(likes.isChecked && likes.isEnabled)

        AppRun.click(likes)
        AppRun.await { synchronized(backend.state.lock) { user.record.settings["stream_new_like"] } == false }

        AppRun.click(settings.findViewById(R.id.push))
        AppRun.await { synchronized(backend.state.lock) { user.record.settings["push_notifications"] } == false }
        assertFalse(settings.findViewById<CompoundButton>(R.id.push_messages).isEnabled)
        assertTrue(settings.findViewById<CompoundButton>(R.id.inapp_messages).isEnabled)
    }
}
