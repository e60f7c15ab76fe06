package app.settings

import android.widget.CompoundButton
import app.di2.AppComponent
import backend.BackendServer
import love.magicmirror.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRun

/**
 * Settings "video calls": the remaining call credit of the account in hours and minutes, and the
 * receive-calls switch kept in the local settings.
 */
@RunWith(RobolectricTestRunner::class)
class CallSettingsTest {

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
    fun creditShownAndReceiveCallsToggled() {
        val user = SignIn.newUser(backend, "Emil").also { it.videoCallSeconds = 3725 }
        val settings = SignIn.openSettings(user)!!
        assertTrue(AppRun.texts(settings).containsAll(listOf("Receive video calls", "1 h 2 min")))

        val receive = settings.findViewById<CompoundButton>(R.id.calls_enabled)
        assertTrue(receive.isChecked)
        SignIn.tap(receive)
        var stored: Boolean? = null
        AppComponent.framework.store.localSettings().observe { stored = it.receiveCalls }
        assertEquals(false, stored)
        assertFalse(receive.isChecked)
    }
}
