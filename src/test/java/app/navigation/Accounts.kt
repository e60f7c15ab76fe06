package app.navigation

import android.Manifest
import app.di2.AppComponent
import backend.BackendServer
import backend.Image
import backend.UserRecord
import datamodels.Session
import java.time.LocalDate
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
}
