package app.albums

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.screen.main.MainActivity
import start.Account
import start.AppRun
import start.WithBackend
import love.magicmirror.R

/**
 * The own profile's album requests list another user's request for the private album; accepting
 * it grants the access on the server and the row says so.
 */
@RunWith(RobolectricTestRunner::class)
class AlbumAccessTest : WithBackend() {

    @Test
    fun receivedRequestIsAccepted() {
        val user = Account(backend, "Dora")
        val main = AppRun.openProfileTab(AppRun.signIn(user) as MainActivity)
        val bob = Account(backend, "Bob", avatar = false)
        // Bob asks only after Dora is signed in, so the list has to fetch the request when it
        // opens rather than rely on data loaded at sign-in.
        bob.call("v1/album/request_access", "album_id" to user.record.privateAlbum.id)
        AppRun.click(main.findViewById(R.id.photo_requests))
        val requests = AppRun.follow()!!
        AppRun.await { AppRun.texts(requests).contains("Bob asks for access to your album private") }
        AppRun.click(requests.findViewById(R.id.ic_accept))
        // Backend state is read under its lock because the server's threads change it; single()
        // also fails if accepting added a second access record.
        AppRun.await { synchronized(backend.state.lock) { backend.state.accesses.single().status } == "accepted" }
        AppRun.await { AppRun.texts(requests).contains("You gave Bob access to your album private") }
    }
}
