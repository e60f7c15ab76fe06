package app.email

import app.navigation.Accounts
import app.screen.myprofile.settings.account.AccountActivity
import backend.BackendServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRun

/** The confirmation link from the mail confirms the signed-in user's new email with its code. */
@RunWith(RobolectricTestRunner::class)
class ConfirmEmailJobTest {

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
    fun confirmLinkConfirmsNewEmail() {
        val user = Accounts.create(backend, "confirm@example.com")
        synchronized(backend.state.lock) {
            user.pendingEmail = "new@example.com"
            backend.state.emailCodes[user.id] = "654321" to "abcd"
        }
        Accounts.signIn(backend, user)

        val shown = AppRun.launch("https://magicmirror.love/confirm?email=new%40example.com&code=654321")
        assertEquals(AccountActivity::class.java, shown?.javaClass)
        assertTrue(AppRun.fragments(shown).contains(ConfirmEmailFragment::class.java.name))
        Accounts.await { synchronized(backend.state.lock) { user.email == "new@example.com" } }
    }
}
