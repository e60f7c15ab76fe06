package app.profile

import backend.BackendServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRun
import love.magicmirror.R

/** The own profile's online mode row: the mode picked in the dialog goes to the server and the row shows it. */
@RunWith(RobolectricTestRunner::class)
class OnlineModeTest {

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
    fun pickedModeIsSavedAndShown() {
        val (main, user) = SignedIn.profileTab(backend)
        SignedIn.click(main, R.id.online_mode)
        SignedIn.clickInDialog(main.getString(R.string.profile_online_mode_date))
        assertEquals("date", user.onlineMode)
        val label = main.getString(R.string.profile_online_mode) + "\n" + main.getString(R.string.profile_online_mode_date)
        assertTrue(AppRun.texts(main).contains(label))
    }
}
