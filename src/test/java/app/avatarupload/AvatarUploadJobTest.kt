package app.avatarupload

import android.view.View
import app.account.AvatarState
import app.di2.AppComponent
import app.navigation.Accounts
import app.screen.authentication.avatar.UploadAvatarActivity
import app.screen.main.MainActivity
import backend.BackendServer
import java.util.concurrent.TimeUnit
import love.magicmirror.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import start.AppRun

/** The required avatar upload can be skipped: the main screen opens and later launches go there. */
@RunWith(RobolectricTestRunner::class)
class AvatarUploadJobTest {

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
    fun skipOpensMainAndIsRemembered() {
        Accounts.signIn(backend, Accounts.create(backend, "skip@example.com", avatar = false))
        val state = AppComponent.framework.stateHolder.provide(AvatarState::class.java, AvatarState(false), true)
        state.setValue(AvatarState(true))
        val upload = AppRun.launch()!!
        assertEquals(UploadAvatarActivity::class.java, upload.javaClass)

        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        upload.findViewById<View>(R.id.skip_button).performClick()
        AppRun.settle()
        Accounts.confirmDialog()

        assertEquals(MainActivity::class.java, Accounts.follow(upload)?.javaClass)
        var required = true
        state.observe { required = it.uploadRequired }
        assertEquals(false, required)
    }
}
