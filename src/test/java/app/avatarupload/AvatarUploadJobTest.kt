/*
 * Signs in an account without an avatar and marks an upload as required in the shared state
 * holder. It then checks that a relaunch goes to the upload screen, and that skipping it clears
 * the flag and opens the main screen. Finally the profile row must open the upload screen again.
 */
package app.avatarupload

import android.view.View
import app.account.AvatarState
import app.di2.AppComponent
import app.screen.authentication.avatar.UploadAvatarActivity
import app.screen.main.MainActivity
import java.util.concurrent.TimeUnit
import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import start.Account
import start.AppRun
import start.WithBackend

/**
 * The required avatar upload can be skipped: the main screen opens and later launches go there;
 * the own profile then offers "upload avatar", which opens the upload screen.
 */
@RunWith(RobolectricTestRunner::class)
class AvatarUploadJobTest : WithBackend() {

    @Test
    fun skipOpensMainAndIsRemembered() {
        AppRun.signIn(Account(backend, "Skip", avatar = false))
        // The same holder instance is observed later, so the value the skip writes is read back
        // through it.
        val state = AppComponent.framework.stateHolder.provide(AvatarState::class.java, AvatarState(false), true)
        state.setValue(AvatarState(true))
        val upload = AppRun.launch()!!
        assertEquals(UploadAvatarActivity::class.java, upload.javaClass)

        // The main looper is moved on 1.5 s before skip is clicked, so tasks the screen posted
        // with a delay up to then have run.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        upload.findViewById<View>(R.id.skip_button).performClick()
        AppRun.settle()
        AppRun.confirmDialog()

        val main = AppRun.follow(upload) as MainActivity
        var required = true
        // The assertion right after relies on observe handing over the current value at once.
        state.observe { required = it.uploadRequired }
        assertEquals(false, required)

        AppRun.openProfileTab(main)
        AppRun.clickRow(main, main.getString(R.string.label_upload_avatar))
        assertEquals(UploadAvatarActivity::class.java, AppRun.follow(main)?.javaClass)
    }
}
