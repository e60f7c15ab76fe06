package app.publiclink

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import app.navigation2.SettingsDestinationTwo
import app.settings.SignIn
import backend.BackendServer
import love.magicmirror.R
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRun

/**
 * Developer mode → public link: the own profile's link, user name and display name, and the link
 * as a QR code.
 */
@RunWith(RobolectricTestRunner::class)
class PublicLinkTest {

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
    fun showsLinkNamesAndQrCode() {
        val user = SignIn.newUser(backend, "Ida")
        SettingsDestinationTwo.launch(SignIn.launch(user))
        val devMode = SignIn.follow()!!
        SignIn.tap(devMode.findViewById<View>(R.id.public_link))
        val link = SignIn.follow()!!
        assertTrue(AppRun.fragments(link).contains(PublicLinkFragment::class.java.name))
        assertTrue(AppRun.texts(link).containsAll(listOf("https://magicmirror.love/@ida", "@ida", "Ida")))
        val qr = (link.findViewById<ImageView>(R.id.qr_code).drawable as BitmapDrawable).bitmap
        val colours = (0 until qr.width step 2).flatMap { x -> (0 until qr.height step 2).map { y -> qr.getPixel(x, y) } }.toSet()
        assertTrue(colours.size >= 2)
    }
}
