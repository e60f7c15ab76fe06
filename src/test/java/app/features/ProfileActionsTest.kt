/*
 * Opens another user's profile through its link for a freshly made viewer and owner, taps the
 * action buttons and checks both the backend's relation lists and which buttons are visible. Small
 * helpers cover the setup (open), visibility checks, taps and reads of backend state under its
 * lock (server). The visit test pauses frames so the countdown moves only when the test moves the
 * main looper clock. That lets it bound when the timer ends.
 */
package app.features

import android.app.Activity
import android.view.View
import app.screen.profile.ProfileViewActivity
import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import start.Account
import start.AppRun
import start.WithBackend
import java.util.concurrent.TimeUnit

/**
 * The action buttons over another user's profile: like, favourite, block, report and the visit
 * that is recorded unless hidden; each changes the server's relation and the buttons shown.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileActionsTest : WithBackend() {

    /**
     * The owner is created before the viewer; returns the profile screen with the viewer's and the
     * owner's accounts, in that order.
     */
    private fun open(viewer: String, owner: String): Triple<Activity, Account, Account> {
        val other = Account(backend, owner)
        val me = Account(backend, viewer)
        val shown = AppRun.signIn(me, "https://magicmirror.love/@${other.username}")
        assertEquals(ProfileViewActivity::class.java, shown?.javaClass)
        return Triple(shown!!, me, other)
    }

    /**
     * Only VISIBLE counts, so both INVISIBLE and GONE read as not shown.
     */
    private fun Activity.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun Activity.tap(id: Int) = AppRun.click(findViewById(id))

    /**
     * Runs the reader on the backend state with its lock held, so a read does not race the
     * server's thread.
     */
    private fun <T> server(read: backend.BackendState.() -> T): T = synchronized(backend.state.lock) { backend.state.read() }

    /** Lets the app run as [AppRun.settle] does, the clock moving on a frame at a time (the test holds the frames back to time the visit). */
    private fun settleFrames() {
        // Twenty steps of 20 ms move the clock 400 ms in all; the 50 ms real sleep in each step
        // gives threads outside the main looper real time to run.
        repeat(20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        // A last idle runs what is due at the current clock without moving it on.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun likeThenUnlike() {
        val (screen, me, other) = open("Lia", "Liam")
        assertTrue(screen.shows(R.id.like))
        assertFalse(screen.shows(R.id.unlike))

        screen.tap(R.id.like)
        AppRun.await { server { likes.any { it.fromId == me.id && it.toId == other.id } } }
        AppRun.await { screen.shows(R.id.unlike) }
        assertFalse(screen.shows(R.id.like))

        screen.tap(R.id.unlike)
        AppRun.await { !server { likes.any { it.fromId == me.id && it.toId == other.id } } }
        AppRun.await { screen.shows(R.id.like) }
    }

    @Test
    fun favouriteThenUnfavourite() {
        val (screen, me, other) = open("Fay", "Finn")
        screen.tap(R.id.favourite)
        AppRun.await { server { favourites.any { it.fromId == me.id && it.toId == other.id } } }
        AppRun.await { screen.shows(R.id.unfavourite) }
        assertFalse(screen.shows(R.id.favourite))

        screen.tap(R.id.unfavourite)
        AppRun.await { !server { favourites.any { it.fromId == me.id && it.toId == other.id } } }
        AppRun.await { screen.shows(R.id.favourite) }
    }

    @Test
    fun blockAndUnblockAfterConfirming() {
        val (screen, me, other) = open("Bea", "Ben")
        screen.tap(R.id.block)
        AppRun.confirmDialog()
        AppRun.await { server { (me.id to other.id) in blocks } }
        AppRun.await { screen.shows(R.id.unblock) }
        assertFalse(screen.shows(R.id.block))
        // While the owner is blocked, the like button is hidden as well.
        assertFalse(screen.shows(R.id.like))

        screen.tap(R.id.unblock)
        AppRun.confirmDialog()
        AppRun.await { !server { (me.id to other.id) in blocks } }
        AppRun.await { screen.shows(R.id.block) }
    }

    @Test
    fun reportAfterConfirmingShowsReported() {
        val (screen, me, other) = open("Rae", "Rob")
        screen.tap(R.id.report)
        AppRun.confirmDialog()
        AppRun.await { server { (me.id to other.id) in reports } }
        AppRun.await { screen.shows(R.id.reported) }
        assertFalse(screen.shows(R.id.report))
    }

    @Test
    fun visitIsRecordedWhenTheTimerEndsAndNotWhenHidden() {
        // Frames (and so the countdown ring) advance only with the clock.
        ShadowChoreographer.setPaused(true)
        val (screen, me, other) = open("Vic", "Val")
        val visited = { server { visits.any { it.fromId == me.id && it.toId == other.id } } }
        AppRun.await { screen.findViewById<View>(R.id.hide_visit) != null }
        assertTrue(screen.shows(R.id.hide_visit))
        screen.tap(R.id.hide_visit)
        // Hidden, the visit stays unrecorded even after 6 s plus the 0.4 s of settleFrames, about
        // 6.4 s in all, which is enough to record it when not hidden.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        settleFrames()
        assertFalse(screen.shows(R.id.hide_visit))
        assertFalse(visited())

        // A new launch of the same profile shows the hide button again and starts a fresh
        // countdown.
        val again = AppRun.launch("https://magicmirror.love/@${other.username}")!!
        assertEquals(ProfileViewActivity::class.java, again.javaClass)
        AppRun.await { again.findViewById<View>(R.id.hide_visit) != null }
        assertTrue(again.shows(R.id.hide_visit))
        // After 4 s plus 0.4 s, about 4.4 s, no visit is recorded yet; two more seconds bring it
        // to about 6.4 s and record it, so the timer ends between the two.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        settleFrames()
        assertFalse(visited())
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        AppRun.await { visited() }
        // Once the visit is recorded, the hide button is gone.
        assertFalse(again.shows(R.id.hide_visit))
    }
}
