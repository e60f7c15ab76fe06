package app.navigation

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.di2.AppComponent
import backend.BackendServer
import backend.Image
import backend.UserRecord
import datamodels.Session
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import love.magicmirror.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import start.AppRun
import java.time.ZoneOffset

/** Accounts on the backend replacement, and the app's stored session of one. */
object Accounts {

    /** An adult account on [backend], with an accepted avatar unless [avatar] is false. */
    fun create(backend: BackendServer, email: String, password: String = "secret123", avatar: Boolean = true): UserRecord {
        val state = backend.state
        synchronized(state.lock) {
            val birthday = LocalDate.now(ZoneOffset.UTC).minusYears(30).atStartOfDay().toEpochSecond(ZoneOffset.UTC)
            val id = state.nextId().toInt()
            val user = UserRecord(id, email, password, "user$id", "User $id", birthday, state.now())
            user.emailConfirmed = true
            if (avatar) user.avatar = Image(state.nextId(), id, ByteArray(0), "image/png", 400, 400).also { state.images[it.id] = it }
            state.users[id] = user
            return user
        }
    }

    /**
     * Stores a session of [user] in the app, as its sign-in does; the phone has granted location,
     * as a returning user's has.
     */
    fun signIn(backend: BackendServer, user: UserRecord) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val token = synchronized(backend.state.lock) { backend.state.openSession(user)["auth_token"] as String }
        AppComponent.framework.sessionStore.get().setValue(Session("email", user.email, user.password, user.id, token))
    }

    /** Lets the app run, starts each activity it opened after [shown] in turn and returns the one shown last. */
    fun follow(shown: Activity?): Activity? {
        AppRun.settle()
        var last = shown
        while (true) {
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return last
            // A system screen (a permission request) has no component of the app.
            val component = next.component ?: continue
            val type = Class.forName(component.className).asSubclass(Activity::class.java)
            last = Robolectric.buildActivity(type, next).setup().get()
            AppRun.settle()
        }
    }

    /** Runs the app's main looper, its clock moving on, until [done] holds (at most 60 s). */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        AppRun.settle()
    }

    /** Waits on [landing] until its splash is gone, then taps "sign in with email". */
    fun signInWithEmail(landing: Activity) {
        await { landing.findViewById<View>(R.id.splash).visibility != View.VISIBLE }
        landing.findViewById<View>(R.id.sign_in_with_email).performClick()
        AppRun.settle()
    }

    /** Taps the positive button of the dialog shown last. */
    fun confirmDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.settle()
    }
}
