/*
 * Each test gives an account a pending email, either by writing backend state under the lock or by
 * calling v1/user/update_email. It then starts the app with a confirmation link built by link and
 * polls the backend record or the open dialog's texts. Codes come from backend.confirmationCode,
 * except in the first test, which stores its own code. In the last test the older code is read
 * before the second update_email replaces the pending address.
 */
package app.email

import app.screen.myprofile.settings.account.AccountActivity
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
 * The confirmation link from the mail confirms the new email with its code, signed in or not, and
 * a new user's own email; a wrong code offers a new one.
 */
@RunWith(RobolectricTestRunner::class)
class ConfirmEmailJobTest : WithBackend() {

    /**
     * '@' in the address is written as %40 in the query. A null code is printed by the template as
     * the text "null".
     */
    private fun link(email: String, code: String?) = "https://magicmirror.love/confirm?email=${email.replace("@", "%40")}&code=$code"

    @Test
    fun confirmLinkConfirmsNewEmail() {
        val user = Account(backend, "Cora").apply { confirmEmail() }
        // The pending address and its code are set under one hold of the lock, so the backend
        // never holds one without the other.
        synchronized(backend.state.lock) {
            user.record.pendingEmail = "new@example.com"
            backend.state.emailCodes[user.id] = "654321" to "abcd"
        }

        // Signing in with the link must land on AccountActivity showing ConfirmEmailFragment.
        val shown = AppRun.signIn(user, link("new@example.com", "654321"))
        assertEquals(AccountActivity::class.java, shown?.javaClass)
        assertTrue(AppRun.fragments(shown).contains(ConfirmEmailFragment::class.java.name))
        // Confirmation completes after the screen appears, so the stored email is polled instead
        // of read once.
        AppRun.await { synchronized(backend.state.lock) { user.record.email == "new@example.com" } }
    }

    @Test
    fun confirmLinkConfirmsNewUsersEmail() {
        val user = Account(backend, "Nils")
        // For an account that never confirmed its address, a link carrying its own email and code
        // sets emailConfirmed.
        AppRun.signIn(user, link(user.email, backend.confirmationCode(user.email)))
        AppRun.await { synchronized(backend.state.lock) { user.record.emailConfirmed } }
    }

    @Test
    fun confirmLinkConfirmsWithoutSignIn() {
        val user = Account(backend, "Olga")
        user.call("v1/user/update_email", "email" to "olga.new@example.com", "password" to Account.PASSWORD)

        // Launched with no sign-in beforehand, the link still opens ConfirmEmailFragment and
        // confirms the address.
        val shown = AppRun.launch(link("olga.new@example.com", backend.confirmationCode("olga.new@example.com")))
        assertTrue(AppRun.fragments(shown).contains(ConfirmEmailFragment::class.java.name))
        AppRun.await { synchronized(backend.state.lock) { user.record.email == "olga.new@example.com" } }
    }

    @Test
    fun wrongCodeOffersANewOne() {
        val user = Account(backend, "Paul")
        user.call("v1/user/update_email", "email" to "paul.new@example.com", "password" to Account.PASSWORD)

        val firstCode = backend.confirmationCode("paul.new@example.com")
        val shown = AppRun.signIn(user, link("paul.new@example.com", "000000"))!!
        val sendNew = shown.getString(R.string.email_confirm_invalid_code_yes)
        AppRun.await { AppRun.dialogTexts().contains(sendNew) }
        // Choosing the dialog's yes button must make the backend issue a different code, which is
        // detected by comparing it with firstCode.
        AppRun.answerDialog(sendNew)
        AppRun.await { backend.confirmationCode("paul.new@example.com") != firstCode }
    }

    @Test
    fun linkForAnEmailNoLongerPendingSaysSo() {
        val user = Account(backend, "Rita").apply { confirmEmail() }
        user.call("v1/user/update_email", "email" to "rita.old@example.com", "password" to Account.PASSWORD)
        // This code is read before the next update_email makes another address the pending one.
        val oldCode = backend.confirmationCode("rita.old@example.com")
        user.call("v1/user/update_email", "email" to "rita.new@example.com", "password" to Account.PASSWORD)

        val shown = AppRun.signIn(user, link("rita.old@example.com", oldCode))!!
        val expired = shown.getString(R.string.email_confirm_expired)
        AppRun.await { AppRun.dialogTexts().contains(expired) }
        // A link for an address that is no longer pending must show only the expired message,
        // without the offer of a new code.
        assertFalse(AppRun.dialogTexts().contains(shown.getString(R.string.email_confirm_invalid_code_yes)))
    }
}
