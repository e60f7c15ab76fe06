/*
 * Opens developer mode from a signed-in main screen and taps three of its tools in turn, checking
 * each one's snackbar text and effect. The effects are a notification recorded by the shadow
 * notification manager and a session whose token is gone while its user id stays.
 */
package app.ui.devmode

import android.app.NotificationManager
import android.content.Context
import android.view.View
import app.di2.AppComponent
import app.navigation2.SettingsDestinationTwo
import datamodels.Session
import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Account
import start.AppRun
import start.WithBackend

/**
 * Developer mode (settings target 2): each tool confirms in a snackbar; the test notification is
 * posted by the system, deleting the session token keeps the rest of the session.
 */
@RunWith(RobolectricTestRunner::class)
class DevModeTest : WithBackend() {

    @Test
    fun toolsConfirmAndAct() {
        val user = Account(backend, "Hugo", avatar = false).apply { confirmEmail() }
        val main = AppRun.signIn(user)!!
        SettingsDestinationTwo.launch(main)
        val devMode = AppRun.follow()!!
        assertTrue(AppRun.fragments(devMode).contains(DevModeFragment::class.java.name))

        AppRun.click(devMode.findViewById<View>(R.id.reset_hints))
        assertTrue(AppRun.texts(devMode).contains("Hint state reset."))

        AppRun.click(devMode.findViewById<View>(R.id.test_notification))
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() also asserts that exactly one notification was posted.
        val posted = shadowOf(manager).allNotifications.single()
        // Notification extras keep the title and text under the android.title and android.text
        // keys.
        assertEquals("Test notification", posted.extras.getCharSequence("android.title").toString())
        assertTrue(posted.extras.getCharSequence("android.text").toString().contains("by Hugo (${user.id})"))

        AppRun.click(devMode.findViewById<View>(R.id.delete_session_token))
        assertTrue(AppRun.texts(devMode).contains("Session token cleared."))
        var session: Session? = null
        AppComponent.framework.api.session().observe { session = it }
        // The session read afterwards must hold a null token but still Hugo's user id, so only the
        // token is cleared.
        assertNull(session!!.sessionToken)
        assertEquals(user.id, session!!.userId)
    }
}
