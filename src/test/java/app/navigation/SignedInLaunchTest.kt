package app.navigation

import app.account.AvatarState
import app.account.ProfileInitState
import app.di2.AppComponent
import app.screen.authentication.avatar.UploadAvatarActivity
import app.screen.main.MainActivity
import app.screen.myprofile.init.ProfileInitActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Account
import start.AppRun
import start.WithBackend

/**
 * A launch with a stored session: [BootstrapActivity] routes to the main screen, or first to the
 * avatar upload or the profile setup the stored states still ask for.
 */
@RunWith(RobolectricTestRunner::class)
class SignedInLaunchTest : WithBackend() {

    private fun signIn(name: String) = AppRun.signIn(Account(backend, name).apply { confirmEmail() })

    @Test
    fun storedSessionOpensMainScreen() {
        signIn("Mae")
        assertEquals(MainActivity::class.java, AppRun.launch()?.javaClass)
    }

    @Test
    fun requiredAvatarUploadComesFirst() {
        signIn("Ava")
        AppComponent.framework.stateHolder.provide(AvatarState::class.java, AvatarState(false), true).setValue(AvatarState(true))
        assertEquals(UploadAvatarActivity::class.java, AppRun.launch()?.javaClass)
    }

    @Test
    fun unfinishedProfileSetupOpensWizard() {
        signIn("Wiz")
        AppComponent.framework.stateHolder.provide(ProfileInitState::class.java, ProfileInitState(), true)
            .setValue(ProfileInitState(ProfileInitState.Stage.Init))
        assertEquals(ProfileInitActivity::class.java, AppRun.launch()?.javaClass)
    }
}
