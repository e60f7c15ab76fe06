package app.profile

import app.screen.main.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Account
import start.AppRun
import start.WithBackend
import love.magicmirror.R

/** The own profile's online mode row: the mode picked in the dialog goes to the server and the row shows it, invisible too. */
@RunWith(RobolectricTestRunner::class)
class OnlineModeTest : WithBackend() {

    @Test
    fun pickedModeIsSavedAndShown() {
        val user = Account(backend, "Dora")
        val main = AppRun.openProfileTab(AppRun.signIn(user) as MainActivity)
        // "date" is picked first, then "invisible", so each pick changes the stored mode.
        for ((mode, title) in listOf("date" to R.string.profile_online_mode_date, "invisible" to R.string.profile_online_mode_invisible)) {
            AppRun.click(main.findViewById(R.id.online_mode))
            AppRun.clickInDialog(main.getString(title))
            // The server must hold the picked mode's key.
            AppRun.await { synchronized(backend.state.lock) { user.record.onlineMode } == mode }
            // The row shows its title and the mode on two lines in one text.
            val label = main.getString(R.string.profile_online_mode) + "\n" + main.getString(title)
            AppRun.await { AppRun.texts(main).contains(label) }
            assertTrue(AppRun.texts(main).contains(label))
        }
    }
}
