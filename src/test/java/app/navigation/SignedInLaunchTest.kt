package app.navigation

import app.account.ProfileInitState
import app.di2.AppComponent
import app.screen.myprofile.init.ProfileInitActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Account
import start.AppRun
import start.WithBackend

/**
 * A launch with a stored session: [BootstrapActivity] routes first to the profile setup the stored
 * state still asks for.
 */
@RunWith(RobolectricTestRunner::class)
class SignedInLaunchTest : WithBackend() {

    /**
     * Signs in a new account whose email is confirmed.
     */
    private fun signIn(name: String) = AppRun.signIn(Account(backend, name).apply { confirmEmail() })

    @Test
    fun unfinishedProfileSetupOpensWizard() {
        signIn("Wiz")
        // Overwrites the stored setup state after sign-in, so the next launch reads Stage.Init and
        // sends the user to the wizard.
        AppComponent.framework.stateHolder.provide(ProfileInitState::class.java, ProfileInitState(), true)
            .setValue(ProfileInitState(ProfileInitState.Stage.Init))
        assertEquals(ProfileInitActivity::class.java, AppRun.launch()?.javaClass)
    }
}
