/*
 * Drives the album requests screen against the test backend from both sides of a private-album
 * request: in one test the signed-in user is the requester, in the other the owner who has already
 * granted access. Each test seeds the server through direct API calls before signing in. It then
 * opens the list through openRequests and acts with the row's deny button. Finally it waits on
 * both the backend's access records, read under its lock, and the texts the screen shows.
 */
package app.albums

import android.app.Activity
import android.view.View
import app.screen.main.MainActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Account
import start.AppRun
import start.WithBackend
import love.magicmirror.R

/**
 * The own profile's album requests: a request the user sent is listed under "sent requests" and
 * leaves the list and the server when cancelled; access given earlier is taken back.
 */
@RunWith(RobolectricTestRunner::class)
class AlbumRequestsTest : WithBackend() {

    /** Signs [account] in and opens the album requests from the own profile tab. */
    private fun openRequests(account: Account): Activity {
        val main = AppRun.signIn(account) as MainActivity
        // The tab is switched in code rather than by a tap, and settle then lets the profile tab
        // show before photo_requests is looked up.
        main.bottomMenu.selectedItemId = R.id.action_profile
        AppRun.settle()
        AppRun.click(main.findViewById(R.id.photo_requests))
        return AppRun.follow()!!
    }

    /** The shown button [id] of the list. */
    private fun button(activity: Activity, id: Int): View =
        AppRun.find(activity.window.decorView) { it.id == id } ?: throw AssertionError("no button in ${AppRun.texts(activity)}")

    @Test
    fun sentRequestIsCancelled() {
        val bob = Account(backend, "Bob")
        val dora = Account(backend, "Dora")
        dora.call("v1/album/request_access", "album_id" to bob.record.privateAlbum.id)
        val requests = openRequests(dora)
        val tabs = requests.findViewById<TabLayout>(R.id.tabs)
        // The sent-requests tab is picked by position as the last one, so a tab added after it
        // would change what this selects.
        tabs.getTabAt(tabs.tabCount - 1)!!.select()
        val sent = "You asked Bob for access to the album private"
        AppRun.await { AppRun.texts(requests).contains(sent) }

        AppRun.click(button(requests, R.id.ic_deny))
        // Access records are read inside the backend lock because the server changes them on
        // another thread; the wait ends once no record names the user as requester.
        AppRun.await { synchronized(backend.state.lock) { backend.state.accesses.none { it.requesterId == dora.id } } }
        assertFalse(AppRun.texts(requests).contains(sent))
    }

    @Test
    fun givenAccessIsTakenBack() {
        val bob = Account(backend, "Bob")
        val dora = Account(backend, "Dora")
        bob.call("v1/album/request_access", "album_id" to dora.record.privateAlbum.id)
        dora.call("v1/album/grant_access", "album_id" to dora.record.privateAlbum.id, "user_id" to bob.id)
        val requests = openRequests(dora)
        AppRun.await { AppRun.texts(requests).contains("You gave Bob access to your album private") }
        // A row whose access is already accepted offers no accept button, only deny, which here
        // takes the access back.
        assertTrue(AppRun.find(requests.window.decorView) { it.id == R.id.ic_accept } == null)

        AppRun.click(button(requests, R.id.ic_deny))
        // single requires exactly one access on the user's albums; taking access back turns its
        // status from accepted to denied rather than removing the record.
        AppRun.await { synchronized(backend.state.lock) { backend.state.accesses.single { it.album.ownerId == dora.id }.status } == "denied" }
        AppRun.await { AppRun.texts(requests).contains("You denied Bob access to your album private") }
    }
}
