/*
 * Sets the account's call credit on the backend, opens settings, and checks the credit text and
 * the receive-calls switch. A tap on the switch must reach the local settings store.
 */
package app.settings

import android.widget.CompoundButton
import app.di2.AppComponent
import app.screen.main.MainActivity
import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Account
import start.AppRun
import start.WithBackend

/**
 * Settings "video calls": the remaining call credit of the account in hours and minutes, and the
 * receive-calls switch kept in the local settings.
 */
@RunWith(RobolectricTestRunner::class)
class CallSettingsTest : WithBackend() {

    @Test
    fun creditShownAndReceiveCallsToggled() {
        val user = Account(backend, "Emil", avatar = false).apply { confirmEmail() }
        // 3725 seconds is 3600 + 120 + 5, so the row is expected to read "1 h 2 min", dropping the
        // 5 leftover seconds.
        synchronized(backend.state.lock) { user.record.videoCallSeconds = 3725 }
        val settings = AppRun.openSettings(AppRun.signIn(user) as MainActivity)!!
        AppRun.await { AppRun.texts(settings).containsAll(listOf("Receive video calls", "1 h 2 min")) }

        val receive = settings.findViewById<CompoundButton>(R.id.calls_enabled)
        assertTrue(receive.isChecked)
        AppRun.click(receive)
        var stored: Boolean? = null
        // stored stays null unless observe calls back before returning, so the assertion also
        // requires that the stored value is delivered at once.
        AppComponent.framework.store.localSettings().observe { stored = it.receiveCalls }
        assertEquals(false, stored)
        assertFalse(receive.isChecked)
    }
}
