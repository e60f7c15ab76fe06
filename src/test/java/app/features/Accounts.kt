package app.features

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.navigation.BootstrapActivity
import app.di2.AppComponent
import app.session.Onboarding
import backend.BackendServer
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import start.AppRun
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/**
 * Accounts on the backend replacement, made through its HTTP API as another phone would, and a
 * sign-in through the app's own login call, after which the app is launched as from the launcher.
 */
object Accounts {

    const val PASSWORD = "secret123"

    class Account(val id: Int, val token: String, val email: String, val username: String, val name: String)

    private val http = OkHttpClient()

    /** Posts [fields] to [path] and returns the answer's `data` (failing on an error answer). */
    fun call(server: BackendServer, path: String, vararg fields: Pair<String, Any?>): Any? =
        post(server, path, FormBody.Builder().apply { fields.forEach { (k, v) -> if (v != null) add(k, v.toString()) } }.build())

    /** Posts [fields] as [account] to [path]. */
    fun call(server: BackendServer, account: Account, path: String, vararg fields: Pair<String, Any?>): Any? =
        call(server, path, "auth_token" to account.token, *fields)

    private fun post(server: BackendServer, path: String, body: RequestBody): Any? {
        val answer = http.newCall(Request.Builder().url(server.baseUrl + path).post(body).build()).execute()
            .use { JSONObject(it.body!!.string()) }
        check(answer.getBoolean("success")) { "$path: ${answer.opt("error")}" }
        return answer.opt("data")
    }

    /** Registers [name] (an adult) and gives them an avatar, so a sign-in goes straight to the main screen. */
    fun register(server: BackendServer, name: String, avatar: Boolean = true): Account {
        val email = "${name.lowercase()}@example.com"
        val login = call(
            server, "v1/auth/register", "device_token" to "device-$name", "method" to "email", "email" to email,
            "password" to PASSWORD, "displayname" to name, "birthdate" to 9000, "platform" to "android"
        ) as JSONObject
        val account = Account(login.getInt("id"), login.getString("auth_token"), email, login.getString("username"), name)
        if (avatar) uploadAvatar(server, account)
        return account
    }

    fun uploadAvatar(server: BackendServer, account: Account) {
        val image = BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("auth_token", account.token)
            .addFormDataPart("file", "avatar.png", png.toRequestBody("image/png".toMediaType()))
            .build()
        post(server, "v1/upload/avatar", body)
    }

    /**
     * Signs in as [account] with the app's own login call, which stores the session as the login
     * screen does, then launches the app (or opens [link]) and returns the activity shown last.
     */
    fun signIn(account: Account, link: String? = null): Activity? {
        // As on a phone, each activity gets a context of its own display (the profile screen
        // sizes its header from it).
        System.setProperty("robolectric.createActivityContexts", "true")
        var error: Any? = null
        Onboarding(AppComponent.framework).login(account.email, PASSWORD).onError { error = it }.execute()
        settle()
        check(error == null) { "login failed: $error" }
        return follow(launch(link))
    }

    /** Starts the launcher activity with [link] (or the launcher's MAIN). */
    fun launch(link: String?): Activity {
        val intent = if (link == null) Intent(Intent.ACTION_MAIN) else Intent(Intent.ACTION_VIEW, Uri.parse(link))
        return Robolectric.buildActivity(BootstrapActivity::class.java, intent).setup().get()
    }

    /** Starts each activity the app asked for since [shown], in turn; returns the one shown last. */
    fun follow(shown: Activity?): Activity? {
        var last = shown
        settle()
        while (true) {
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            // A runtime permission request goes to the system's permission screen: not the app's.
            val component = next.component ?: continue
            last = Robolectric.buildActivity(Class.forName(component.className).asSubclass(Activity::class.java), next).setup().get()
            settle()
        }
        return last
    }

    /**
     * Like [AppRun.settle], and the clock moves on a frame at a time, so the app also gets its
     * frames where a test holds the frames back to time an animation itself.
     */
    fun settle() {
        repeat(20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
    }
}
