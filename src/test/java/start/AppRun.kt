package start

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import android.widget.EditText
import app.di2.AppComponent
import app.navigation.BootstrapActivity
import app.screen.chat.conversation.ChatActivity
import app.screen.main.MainActivity
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.agora.rtc.RtcEngine
import love.magicmirror.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO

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
        // An empty link counts as none, so -Dlink with no value launches from the launcher.
        val intent = if (link.isNullOrEmpty()) Intent(Intent.ACTION_MAIN)
        else Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // setup() takes the activity through create, start and resume before following what it
        // started.
        return follow(Robolectric.buildActivity(BootstrapActivity::class.java, intent).setup().get())
    }

    /**
     * Signs [account] in with the app's own login call, which stores the session as the login
     * screen does, then launches the app (or opens [link]) and returns the activity shown last.
     * The phone has granted the location permission, as a returning user's has.
     */
    fun signIn(account: Account, link: String? = null): Activity? {
        // Granted before the login and launch, so the screens the app routes to find the
        // permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        var failed: Any? = null
        // The answer comes back through the main looper, so failed is read only after settle().
        AppComponent.framework.api.accountQueries().login(account.email, Account.PASSWORD).onError { failed = it }.execute()
        settle()
        check(failed == null) { "login failed: $failed" }
        return launch(link)
    }

    /** Starts each activity the app asked for since [shown], as the system would; returns the one shown last. */
    fun follow(shown: Activity? = null): Activity? {
        // With nothing started, the activity passed in is returned (null when none was).
        var last = shown
        // Settles first, so activities that pending work starts are queued before the queue is
        // read.
        settle()
        while (true) {
            // Each started intent is taken off the application's queue once; an empty queue ends
            // the walk.
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return last
            // A system screen (a permission request, the phone's settings) is no activity of the app.
            val component = next.component ?: continue
            if (component.packageName != RuntimeEnvironment.getApplication().packageName) continue
            // Builds the activity class named in the intent and hands it that intent, so its
            // extras and data reach it.
            last = Robolectric.buildActivity(Class.forName(component.className).asSubclass(Activity::class.java), next).setup().get()
            // Settles after each activity, so what it starts while being set up is queued for the
            // next round.
            settle()
        }
    }

    /**
     * Follows the activities the app starts after [shown], as [follow] does, until [done] holds for
     * the one shown last (at most 60 s, as [await]); returns that one.
     */
    fun followUntil(shown: Activity?, done: (Activity?) -> Boolean): Activity? {
        var last = shown
        await {
            // Each round continues from the activity shown last, so activities already followed
            // are not built again.
            last = follow(last)
            done(last)
        }
        return last
    }

    /** Clicks [view] a second after the last click, as a person would (the app drops quicker ones). */
    fun click(view: View) {
        // Moves the looper clock 1.1 s, past the one-second window within which the app drops a
        // repeated click.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
        view.performClick()
        settle()
    }

    /** Runs the main looper, the app's clock moving on, until [done] holds (at most 60 s). */
    fun await(done: () -> Boolean) {
        // The 60 s limit is wall-clock time. Each round moves the looper clock 100 ms, but
        // settle() sleeps about 1 s, so that is roughly 60 rounds.
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            settle()
        }
    }

    /** The texts of the dialog shown last. */
    fun dialogTexts(): List<String> = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /** Presses the button of the alert shown last that reads [label]. */
    fun answerDialog(label: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Buttons the dialog lacks give null and are passed over; when no button reads label,
        // first throws NoSuchElementException.
        listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL)
            .map { dialog.getButton(it) }.first { it?.text?.toString() == label }.performClick()
        settle()
    }

    /** The shown view of [activity] whose text is [text]. */
    fun viewWithText(activity: Activity, text: String): TextView =
        find(activity.window.decorView) { it is TextView && it.text.toString() == text } as? TextView
            ?: throw AssertionError("no \"$text\" in ${texts(activity)}")

    /** The first shown view under [view] that passes [test]. */
    fun find(view: View, test: (View) -> Boolean): View? {
        // A view that is not visible hides its whole subtree, so its children are not searched.
        if (view.visibility != View.VISIBLE) return null
        if (test(view)) return view
        // Depth-first in child order; the first match wins.
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }

    /** Lets the main looper run what the app posted, including answers from the backend. */
    fun settle() {
        // 20 rounds, each an idle followed by a 50 ms sleep, give work on other threads, such as
        // backend answers, about 1 s to post to the main looper.
        repeat(20) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        // A last idle runs whatever arrived during the final sleep.
        ShadowLooper.idleMainLooper()
    }

    /** The fragments that [activity] shows. */
    fun fragments(activity: Activity?): List<String> =
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.filter { it.isVisible }?.map { it.javaClass.name } ?: emptyList()

    /** The texts visible on [activity]'s screen, in layout order. */
    fun texts(activity: Activity?): List<String> = activity?.window?.decorView?.let { texts(it) } ?: emptyList()

    /** The texts visible under [root], in layout order. */
    fun texts(root: View): List<String> {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            // Hidden views and everything under them are left out, like blank texts.
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return texts
    }

    /** Shows the own profile tab of the main screen [main]; returns [main]. */
    fun openProfileTab(main: MainActivity): MainActivity {
        // Setting the selected item switches tabs as a tap on it would.
        main.bottomMenu.selectedItemId = R.id.action_profile
        settle()
        return main
    }

    /** Taps the settings row of the own profile tab of [main]; returns the settings screen. */
    fun openSettings(main: MainActivity): Activity? {
        click(openProfileTab(main).findViewById(R.id.settings))
        // Returns main itself if the tap started no activity.
        return follow(main)
    }

    /** Waits on the landing screen [landing] until its splash is gone, then taps "sign in with email". */
    fun openLoginForm(landing: Activity) {
        await { landing.findViewById<View>(R.id.splash).visibility != View.VISIBLE }
        // Tapped directly, without click()'s 1.1 s advance.
        landing.findViewById<View>(R.id.sign_in_with_email).performClick()
        settle()
    }

    /** Clicks the row of [activity]'s screen whose title shows [title]. */
    fun clickRow(activity: Activity, title: String) {
        var row: View = viewWithText(activity, title)
        // Climbs to the nearest clickable ancestor, since the row takes the click rather than its
        // title text.
        while (!row.isClickable) row = row.parent as View
        click(row)
    }

    /** Clicks the view of the dialog shown last that shows [text]. */
    fun clickInDialog(text: String) {
        // Matches like viewWithText, but searches the latest dialog's window.
        click(find(ShadowDialog.getLatestDialog().window!!.decorView) { it is TextView && it.text.toString() == text }
            ?: throw AssertionError("no \"$text\" in ${dialogTexts()}"))
    }

    /** Presses the positive button of the alert shown last. */
    fun confirmDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    private val pickedPhotos = AtomicInteger()

    /** Answers the gallery that [activity] opened last with a new [size] square JPEG, as the gallery app would. */
    fun pickFromGallery(activity: Activity, size: Int) {
        // The counter gives each picked photo its own file, so a later pick does not overwrite an
        // earlier one.
        val photo = File(activity.cacheDir, "picked-${pickedPhotos.incrementAndGet()}.jpg")
        // A black size×size JPEG; for example, 200 gives a 200×200 picture.
        ImageIO.write(BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        val galleryActions = listOf(Intent.ACTION_GET_CONTENT, Intent.ACTION_OPEN_DOCUMENT, Intent.ACTION_PICK)
        var pick = shadowOf(activity).nextStartedActivityForResult
        // Each call takes one queued for-result intent, skipping those that are not a gallery
        // pick.
        while (pick.intent.action !in galleryActions) pick = shadowOf(activity).nextStartedActivityForResult
        // The result's data is a file URI to the new photo, as a gallery would return.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        settle()
    }

    /** Shows the chat tab of the main screen [main] and taps the conversation with [partner]; returns the chat screen. */
    fun openChat(main: Activity, partner: Account): Activity {
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_chat
        // The conversation list loads from the backend, so this waits until the partner's name
        // shows.
        await { texts(main).contains(partner.name) }
        clickRow(main, partner.name)
        // A chat screen is expected here; any other activity fails the cast.
        return follow(main) as ChatActivity
    }

    /** Types [text] into the input of the chat screen [chat] and presses send. */
    fun sendMessage(chat: Activity, text: String) {
        chat.findViewById<EditText>(R.id.input)!!.setText(text)
        click(chat.findViewById(R.id.send)!!)
    }

    /**
     * Readies the phone for video calls: no video engine left from a call of an earlier test, and
     * the media player knows how long the app's ring tones play.
     */
    fun prepareCallMedia() {
        // Destroying a leftover engine lets this test's call create a fresh one.
        RtcEngine.destroy()
        for (sound in listOf(R.raw.ringtone, R.raw.outgoing_call)) {
            // MediaInfo(3000, 0) means each tone lasts 3000 ms and prepares with no delay; each is
            // keyed by its android.resource URI.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://love.magicmirror/$sound"), ShadowMediaPlayer.MediaInfo(3000, 0))
        }
    }
}
