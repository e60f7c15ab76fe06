package app.features

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.screen.profile.ProfileViewActivity
import backend.BackendServer
import love.magicmirror.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import start.AppRun
import java.util.concurrent.TimeUnit

/**
 * The action buttons over another user's profile: like, favourite, block, report and the visit
 * that is recorded unless hidden; each changes the server's relation and the buttons shown.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileActionsTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = AppRun.startBackend()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private fun open(viewer: String, owner: String): Triple<Activity, Accounts.Account, Accounts.Account> {
        val other = Accounts.register(backend, owner)
        val me = Accounts.register(backend, viewer)
        val shown = Accounts.signIn(me, "https://magicmirror.love/@${other.username}")
        assertEquals(ProfileViewActivity::class.java, shown?.javaClass)
        return Triple(shown!!, me, other)
    }

    private fun Activity.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** Taps the button once the app's double-tap guard (a second since the last tap) has passed. */
    private fun Activity.tap(id: Int) {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
        findViewById<View>(id).performClick()
        Accounts.settle()
    }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Accounts.settle()
    }

    private fun <T> server(read: backend.BackendState.() -> T): T = synchronized(backend.state.lock) { backend.state.read() }

    @Test
    fun likeThenUnlike() {
        val (screen, me, other) = open("Lia", "Liam")
        assertTrue(screen.shows(R.id.like))
        assertFalse(screen.shows(R.id.unlike))

        screen.tap(R.id.like)
        assertTrue(server { likes.any { it.fromId == me.id && it.toId == other.id } })
        assertTrue(screen.shows(R.id.unlike))
        assertFalse(screen.shows(R.id.like))

        screen.tap(R.id.unlike)
        assertFalse(server { likes.any { it.fromId == me.id && it.toId == other.id } })
        assertTrue(screen.shows(R.id.like))
    }

    @Test
    fun favouriteThenUnfavourite() {
        val (screen, me, other) = open("Fay", "Finn")
        screen.tap(R.id.favourite)
        assertTrue(server { favourites.any { it.fromId == me.id && it.toId == other.id } })
        assertTrue(screen.shows(R.id.unfavourite))
        assertFalse(screen.shows(R.id.favourite))

        screen.tap(R.id.unfavourite)
        assertFalse(server { favourites.any { it.fromId == me.id && it.toId == other.id } })
        assertTrue(screen.shows(R.id.favourite))
    }

    @Test
    fun blockAndUnblockAfterConfirming() {
        val (screen, me, other) = open("Bea", "Ben")
        screen.tap(R.id.block)
        confirm()
        assertTrue(server { (me.id to other.id) in blocks })
        assertTrue(screen.shows(R.id.unblock))
        assertFalse(screen.shows(R.id.block))
        assertFalse(screen.shows(R.id.like))

        screen.tap(R.id.unblock)
        confirm()
        assertFalse(server { (me.id to other.id) in blocks })
        assertTrue(screen.shows(R.id.block))
    }

    @Test
    fun reportAfterConfirmingShowsReported() {
        val (screen, me, other) = open("Rae", "Rob")
        screen.tap(R.id.report)
        confirm()
        assertTrue(server { (me.id to other.id) in reports })
        assertTrue(screen.shows(R.id.reported))
        assertFalse(screen.shows(R.id.report))
    }

    @Test
    fun visitIsRecordedWhenTheTimerEndsAndNotWhenHidden() {
        // Frames (and so the countdown ring) advance only with the clock.
        ShadowChoreographer.setPaused(true)
        val (screen, me, other) = open("Vic", "Val")
        val visited = { server { visits.any { it.fromId == me.id && it.toId == other.id } } }
        assertTrue(screen.shows(R.id.hide_visit))
        screen.tap(R.id.hide_visit)
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        Accounts.settle()
        assertFalse(screen.shows(R.id.hide_visit))
        assertFalse(visited())

        val again = Accounts.follow(Accounts.launch("https://magicmirror.love/@${other.username}"))!!
        assertEquals(ProfileViewActivity::class.java, again.javaClass)
        assertTrue(again.shows(R.id.hide_visit))
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        Accounts.settle()
        assertFalse(visited())
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        Accounts.settle()
        assertTrue(visited())
        assertFalse(again.shows(R.id.hide_visit))
    }
}
