package app.albums

import app.profile.SignedIn
import backend.BackendServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRun
import love.magicmirror.R

/**
 * The own profile's album requests list another user's request for the private album; accepting
 * it grants the access on the server and the row says so.
 */
@RunWith(RobolectricTestRunner::class)
class AlbumAccessTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = AppRun.startBackend()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    @Test
    fun receivedRequestIsAccepted() {
        val (main, user) = SignedIn.profileTab(backend)
        val bob = SignedIn.otherUser(backend, "Bob")
        SignedIn.post(backend, "v1/album/request_access", "auth_token" to bob, "album_id" to user.privateAlbum.id)
        SignedIn.click(main, R.id.photo_requests)
        val requests = SignedIn.follow().get()
        assertTrue(AppRun.texts(requests).contains("Bob asks for access to your album private"))
        SignedIn.click(requests, R.id.ic_accept)
        assertEquals("accepted", backend.state.accesses.single().status)
        assertTrue(AppRun.texts(requests).contains("You gave Bob access to your album private"))
    }
}
