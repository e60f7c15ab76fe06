package app.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.di2.AppComponent
import app.screen.main.MainActivity
import backend.BackendServer
import backend.UserRecord
import love.magicmirror.R
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import start.AppRun
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO

/**
 * A signed-in user on the own-profile screens: signs up through the app's own account calls,
 * which store the session, launches the app, which routes to the main screen, and opens the
 * profile tab. Also follows the screens and dialogs the app opens from there.
 */
object SignedIn {
    private val count = AtomicInteger()

    /** Signs up a new user and returns the main screen showing the own profile tab, with the user's server record. */
    fun profileTab(backend: BackendServer, name: String = "dora"): Pair<MainActivity, UserRecord> {
        val email = "$name${count.incrementAndGet()}@example.com"
        // The main screen asks for the location permission, which this user has given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        AppComponent.framework.api.accountQueries()
            .register("", name, name, email, 9000, "secret123").execute()
        AppRun.settle()
        val main = AppRun.launch() as MainActivity
        main.bottomMenu.selectedItemId = R.id.action_profile
        AppRun.settle()
        val user = synchronized(backend.state.lock) { backend.state.users.values.first { it.email == email } }
        return main to user
    }

    /**
     * Answers the gallery that [activity] opened last with a new [size] square JPEG, as the
     * gallery app would.
     */
    fun pickFromGallery(activity: Activity, size: Int) {
        val photo = File(activity.cacheDir, "picked-${count.incrementAndGet()}.jpg")
        ImageIO.write(BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        var pick = shadowOf(activity).nextStartedActivityForResult
        while (pick.intent.action != Intent.ACTION_GET_CONTENT) pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        AppRun.settle()
    }

    /** Calls the backend as another client would, with the form [fields]; returns the answer's data. */
    fun post(backend: BackendServer, path: String, vararg fields: Pair<String, String>): Any? {
        val connection = URL(backend.baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { out ->
            out.write(fields.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
        }
        val answer = JSONObject(connection.inputStream.bufferedReader().readText())
        check(answer.getBoolean("success")) { "$path: ${answer.opt("error")}" }
        return answer.opt("data")
    }

    /** Signs up another user on the backend; returns the session token. */
    fun otherUser(backend: BackendServer, name: String): String {
        val data = post(backend, "v1/auth/register", "device_token" to "device-$name", "email" to "$name${count.incrementAndGet()}@example.com",
            "password" to "secret123", "displayname" to name, "birthdate" to "9000") as JSONObject
        return data.getString("auth_token")
    }

    /** Clicks [id] on [activity]'s screen and lets the app answer. */
    fun click(activity: Activity, id: Int) = click(activity.findViewById<View>(id))

    /** Clicks [view] a second after the last click, as a user would (the app drops quicker ones). */
    fun click(view: View) {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
        view.performClick()
        AppRun.settle()
    }

    /** Starts the activity that the app asked for last, as the system would, and returns its controller. */
    fun follow(): ActivityController<out Activity> {
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, next).setup().also { AppRun.settle() }
    }

    /** Ends the activity of [screen] once it has finished itself, as the system would. */
    fun close(screen: ActivityController<out Activity>) {
        check(screen.get().isFinishing) { "${screen.get().javaClass.simpleName} is still open" }
        screen.pause().stop().destroy()
        AppRun.settle()
    }

    /** Clicks the row on [activity]'s screen whose title shows [title]. */
    fun clickRow(activity: Activity, title: String) {
        var row: View = find(activity.window.decorView) { it is TextView && it.text.toString() == title }!!
        while (!row.isClickable) row = row.parent as View
        click(row)
    }

    /** The texts of the dialog shown last. */
    fun dialogTexts(): List<String> = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /** Clicks the view of the last dialog that shows [text]. */
    fun clickInDialog(text: String) {
        click(find(ShadowDialog.getLatestDialog().window!!.decorView) { it is TextView && it.text.toString() == text }!!)
    }

    fun texts(root: View): List<String> {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return texts
    }

    fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }
}
