package app.navigation

import app.account.AvatarState
import app.account.ProfileInitState
import app.di2.AppComponent
import app.screen.authentication.avatar.UploadAvatarActivity
import app.screen.main.MainActivity
import app.screen.myprofile.init.ProfileInitActivity
import backend.BackendServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRun

/**
 * A launch with a stored session: [BootstrapActivity] routes to the main screen, or first to the
 * avatar upload or the profile setup the stored states still ask for.
 */
@RunWith(RobolectricTestRunner::class)
class SignedInLaunchTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = AppRun.startBackend()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private fun signIn(email: String) = Accounts.signIn(backend, Accounts.create(backend, email))

    @Test
    fun storedSessionOpensMainScreen() {
        signIn("main@example.com")
        assertEquals(MainActivity::class.java, AppRun.launch()?.javaClass)
    }

    @Test
    fun requiredAvatarUploadComesFirst() {
        signIn("avatar@example.com")
        AppComponent.framework.stateHolder.provide(AvatarState::class.java, AvatarState(false), true).setValue(AvatarState(true))
        assertEquals(UploadAvatarActivity::class.java, AppRun.launch()?.javaClass)
    }

    @Test
    fun unfinishedProfileSetupOpensWizard() {
        signIn("wizard@example.com")
        AppComponent.framework.stateHolder.provide(ProfileInitState::class.java, ProfileInitState(), true)
            .setValue(ProfileInitState(ProfileInitState.Stage.Init))
        assertEquals(ProfileInitActivity::class.java, AppRun.launch()?.javaClass)
    }
}
