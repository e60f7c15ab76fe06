package start

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.navigation.BootstrapActivity
import backend.BackendServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Runs the app as a phone would, under Robolectric: the backend replacement starts on loopback
 * and the API base URL setting points at it before the application is created; then
 * [BootstrapActivity] receives the launch (or a deep link) and each activity it routes to is
 * started in turn.
 */
object AppRun {

    /** Starts the backend replacement and points the app's API base URL setting at it. */
    fun startBackend(): BackendServer =
        BackendServer.start().also { System.setProperty("api_base_url", it.baseUrl) }

    /** Launches [BootstrapActivity] with [link] (or the launcher's MAIN) and returns the activity shown last. */
    fun launch(link: String? = null): Activity? {
        val intent = if (link.isNullOrEmpty()) Intent(Intent.ACTION_MAIN)
        else Intent(Intent.ACTION_VIEW, Uri.parse(link))
        var shown: Activity? = Robolectric.buildActivity(BootstrapActivity::class.java, intent).setup().get()
        settle()
        while (true) {
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            shown = Robolectric.buildActivity(type, next).setup().get()
            settle()
        }
        return shown
    }

    /** Lets the main looper run what the app posted, including answers from the backend. */
    fun settle() {
        repeat(20) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
    }

    /** The fragments that [activity] shows. */
    fun fragments(activity: Activity?): List<String> =
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.filter { it.isVisible }?.map { it.javaClass.name } ?: emptyList()

    /** The texts visible on [activity]'s screen, in layout order. */
    fun texts(activity: Activity?): List<String> {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        activity?.window?.decorView?.let { walk(it) }
        return texts
    }
}
