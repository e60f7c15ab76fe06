package app.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import app.navigation.BootstrapActivity
import app.screen.main.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import love.magicmirror.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import app.di2.AppComponent
import backend.BackendServer
import backend.UserRecord
import start.AppRun

/**
 * Signs a user in the way the login screen does (the app's own login query stores the session),
 * then launches the app, which routes a signed-in session to the main screen.
 */
object SignIn {

    /** An account on the backend replacement, 30 years old, email confirmed, with no avatar. */
    fun newUser(server: BackendServer, name: String, password: String = "secret123"): UserRecord =
        synchronized(server.state.lock) {
            val s = server.state
            val birthday = System.currentTimeMillis() / 1000 - 30L * 365 * 86400
            UserRecord(s.nextId().toInt(), "${name.lowercase()}@example.com", password, name.lowercase(), name, birthday, s.now())
                .also { it.emailConfirmed = true; s.users[it.id] = it }
        }

    /** Calls the server as [user] would from another phone: a form POST to [path]; returns the answer. */
    fun act(server: BackendServer, user: UserRecord, path: String, vararg fields: Pair<String, Any>): String {
        val token = synchronized(server.state.lock) { server.state.openSession(user)["auth_token"] }
        val body = (fields.toList() + ("auth_token" to token!!)).joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v.toString(), "UTF-8") }
        val connection = URL(server.baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.inputStream.use { String(it.readBytes()) }
    }

    /** Signs [user] in and launches the app; returns the activity shown. */
    fun launch(user: UserRecord, link: String? = null): Activity? {
        // Each activity gets a context of its own, on a display, as on a phone.
        System.setProperty("robolectric.createActivityContexts", "true")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        var failed: Any? = null
        AppComponent.framework.api.accountQueries().login(user.email, user.password)
            .onError { failed = it }.execute()
        AppRun.settle()
        check(failed == null) { "login failed: $failed" }
        val intent = if (link == null) Intent(Intent.ACTION_MAIN) else Intent(Intent.ACTION_VIEW, Uri.parse(link))
        var shown: Activity? = Robolectric.buildActivity(BootstrapActivity::class.java, intent).setup().get()
        AppRun.settle()
        while (true) shown = follow() ?: return shown
    }

    /** Starts the activity the app asked for last, as the system would, and returns it. */
    fun follow(): Activity? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var next = app.nextStartedActivity ?: return null
        // System screens (a permission prompt) are no activity of the app.
        while (next.component?.packageName != RuntimeEnvironment.getApplication().packageName) next = app.nextStartedActivity ?: return null
        val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, next).setup().get().also { AppRun.settle() }
    }

    /** Signs [user] in, opens the own-profile tab and taps the settings row. */
    fun openSettings(user: UserRecord): Activity? {
        val main = launch(user) as MainActivity
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_profile
        AppRun.settle()
        tap(main.findViewById(R.id.settings))
        return follow()
    }

    /**
     * Taps [view] a little over a second after the last tap, as a person would: the app's click
     * sources drop taps within a second of the previous one.
     */
    fun tap(view: View) {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
        view.performClick()
        AppRun.settle()
    }
}
