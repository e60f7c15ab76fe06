package chat

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.di2.AppComponent
import app.navigation.BootstrapActivity
import app.screen.chat.conversation.ChatActivity
import backend.BackendServer
import io.agora.rtc.RtcEngine
import love.magicmirror.R
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit
import start.AppRun

/**
 * Steps of the chat and call tests: a signed-in user on the main screen, a conversation opened,
 * messages typed and buttons and dialogs pressed as a person would.
 */
object ChatRun {

    /**
     * Registers a user through the app's own account queries (which store the session as the
     * login screen does) and launches the app, which then routes to the main screen.
     */
    fun signInAndLaunch(email: String, name: String): Activity? {
        // A fresh phone: no video engine left from a call of an earlier test.
        RtcEngine.destroy()
        // The phone's media player knows how long the app's ringtones play.
        for (sound in listOf(R.raw.ringtone, R.raw.outgoing_call)) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://love.magicmirror/$sound"), ShadowMediaPlayer.MediaInfo(3000, 0))
        }
        var signedIn = false
        AppComponent.framework.api.accountQueries().register("", name, name, email, 9000, "secret123")
            .onSuccess { signedIn = true }.execute()
        waitFor { signedIn }
        return follow(Robolectric.buildActivity(BootstrapActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get())
    }

    /** Starts each activity the app asked for since, as the system would, and returns the last one (or [shown]). */
    fun follow(shown: Activity? = null): Activity? {
        var last = shown
        AppRun.settle()
        while (true) {
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            // Asking the system for something (settings, permissions) opens no screen of the app.
            val name = next.component?.className ?: continue
            last = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java), next).setup().get()
            AppRun.settle()
        }
        return last
    }

    /** Opens the conversation with [partnerId] as a chat route does. */
    fun openChat(partnerId: Int): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("user_id", partnerId)
        val chat = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        AppRun.settle()
        return chat
    }

    /** The shown view of [activity] whose text is [text]. */
    fun viewWithText(activity: Activity, text: String): TextView {
        fun find(view: View): TextView? = when {
            view.visibility != View.VISIBLE -> null
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return find(activity.window.decorView) ?: throw AssertionError("no \"$text\" in ${AppRun.texts(activity)}")
    }

    /** Types [text] into the chat input and presses send. */
    fun send(chat: Activity, text: String) {
        chat.findViewById<EditText>(R.id.input)!!.setText(text)
        click(chat.findViewById(R.id.send)!!)
    }

    /** Clicks [view] a second after the last click, as a person would (quicker clicks are dropped). */
    fun click(view: View) {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
        view.performClick()
        AppRun.settle()
    }

    /** Presses the button of the dialog shown last that reads [label]. */
    fun answerDialog(label: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL)
            .map { dialog.getButton(it) }.first { it?.text?.toString() == label }.performClick()
        AppRun.settle()
    }

    /** The server's id of the user registered with [email]. */
    fun userId(server: BackendServer, email: String): Int =
        synchronized(server.state.lock) { server.state.users.values.first { it.email == email }.id }

    /**
     * Runs the main looper until [condition] holds (answers from the server come in meanwhile);
     * the app's clock moves on a little each round, so what it delays runs too.
     */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            AppRun.settle()
        }
    }
}

/** A second user acting through the backend replacement's HTTP API, as another phone would. */
class Peer(private val server: BackendServer, email: String, name: String) {
    private val http = OkHttpClient()
    val id: Int
    val token: String

    init {
        val login = post(
            "v1/auth/register", "device_token" to "device-$name", "method" to "email", "email" to email,
            "password" to "secret123", "displayname" to name, "birthdate" to "9000", "platform" to "android"
        ) as JSONObject
        id = login.getInt("id")
        token = login.getString("auth_token")
    }

    /** Posts [fields] (with this user's session) to [path] and returns the answer's data. */
    fun call(path: String, vararg fields: Pair<String, Any>): Any? =
        post(path, "auth_token" to token, *fields)

    /** Uploads a plain square picture as this user's avatar. */
    fun uploadAvatar() {
        val image = java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB)
        val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
        val form = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("auth_token", token)
            .addFormDataPart("file", "avatar.png", png.toRequestBody("image/png".toMediaType())).build()
        send("v1/upload/avatar", form)
    }

    private fun post(path: String, vararg fields: Pair<String, Any>): Any? =
        send(path, FormBody.Builder().apply { fields.forEach { add(it.first, it.second.toString()) } }.build())

    private fun send(path: String, form: RequestBody): Any? {
        val body = http.newCall(Request.Builder().url(server.baseUrl + path).post(form).build()).execute().use { it.body!!.string() }
        val answer = JSONObject(body)
        check(answer.getBoolean("success")) { "$path: ${answer.opt("error")}" }
        return answer.opt("data")
    }
}
