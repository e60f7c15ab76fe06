package app.email

import app.screen.myprofile.settings.account.AccountActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Account
import start.AppRun
import start.WithBackend

/** The confirmation link from the mail confirms the signed-in user's new email with its code. */
@RunWith(RobolectricTestRunner::class)
class ConfirmEmailJobTest : WithBackend() {

    @Test
    fun confirmLinkConfirmsNewEmail() {
        val user = Account(backend, "Cora").apply { confirmEmail() }
        synchronized(backend.state.lock) {
            user.record.pendingEmail = "new@example.com"
            backend.state.emailCodes[user.id] = "654321" to "abcd"
        }

        val shown = AppRun.signIn(user, "https://magicmirror.love/confirm?email=new%40example.com&code=654321")
        assertEquals(AccountActivity::class.java, shown?.javaClass)
        assertTrue(AppRun.fragments(shown).contains(ConfirmEmailFragment::class.java.name))
        AppRun.await { synchronized(backend.state.lock) { user.record.email == "new@example.com" } }
    }
}
