package app.screen.profile

import app.features.Accounts
import app.features.ProfileViewFragment
import app.features.ProfileViewHeaderFragment
import app.features.ProfileViewOverlayFragment
import backend.BackendServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRun

/**
 * A signed-in user opens the link `https://magicmirror.love/@<username>`: the named user's
 * profile shows with its header, action buttons and properties.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileViewTest {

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
    fun usernameLinkOpensThatProfile() {
        val dave = Accounts.register(backend, "Dave")
        Accounts.call(backend, dave, "v1/profile/update", "headline" to "Climber and cook")
        val erin = Accounts.register(backend, "Erin")

        val shown = Accounts.signIn(erin, "https://magicmirror.love/@${dave.username}")
        assertEquals(ProfileViewActivity::class.java, shown?.javaClass)
        val fragments = AppRun.fragments(shown)
        listOf(ProfileViewHeaderFragment::class, ProfileViewOverlayFragment::class, ProfileViewFragment::class)
            .forEach { assertTrue(fragments.toString(), fragments.contains(it.java.name)) }
        val texts = AppRun.texts(shown)
        assertTrue(texts.toString(), texts.contains("Dave"))
        assertTrue(texts.toString(), texts.contains("Climber and cook"))
    }
}
