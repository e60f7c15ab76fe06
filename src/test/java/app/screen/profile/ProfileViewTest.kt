/*
 * Opens a profile through its username deep link as a signed-in user on the test backend. Dave
 * gets a headline and Erin signs in with the link built from Dave's username. The test then checks
 * the shown activity and its three profile fragments, and finally that Dave's name and headline
 * appear.
 */
package app.screen.profile

import app.features.ProfileViewFragment
import app.features.ProfileViewHeaderFragment
import app.features.ProfileViewOverlayFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Account
import start.AppRun
import start.WithBackend

/**
 * A signed-in user opens the link `https://magicmirror.love/@<username>`: the named user's
 * profile shows with its header, action buttons and properties.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileViewTest : WithBackend() {

    @Test
    fun usernameLinkOpensThatProfile() {
        val dave = Account(backend, "Dave")
        dave.call("v1/profile/update", "headline" to "Climber and cook")
        val erin = Account(backend, "Erin")

        val shown = AppRun.signIn(erin, "https://magicmirror.love/@${dave.username}")
        assertEquals(ProfileViewActivity::class.java, shown?.javaClass)
        val fragments = AppRun.fragments(shown)
        listOf(ProfileViewHeaderFragment::class, ProfileViewOverlayFragment::class, ProfileViewFragment::class)
            .forEach { assertTrue(fragments.toString(), fragments.contains(it.java.name)) }
        // Profile data arrive after the screen opens, so the test waits for both texts first. The
        // asserts that follow print the whole text list if they fail.
        AppRun.await { AppRun.texts(shown).containsAll(listOf("Dave", "Climber and cook")) }
        val texts = AppRun.texts(shown)
        assertTrue(texts.toString(), texts.contains("Dave"))
        assertTrue(texts.toString(), texts.contains("Climber and cook"))
    }
}
