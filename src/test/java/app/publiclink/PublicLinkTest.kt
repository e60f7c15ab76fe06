package app.publiclink

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import app.navigation2.SettingsDestinationTwo
import love.magicmirror.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Account
import start.AppRun
import start.WithBackend

/**
 * Developer mode → public link: the own profile's link, user name and display name, and the link
 * as a QR code.
 */
@RunWith(RobolectricTestRunner::class)
class PublicLinkTest : WithBackend() {

    @Test
    fun showsLinkNamesAndQrCode() {
        val user = Account(backend, "Ida", avatar = false).apply { confirmEmail() }
        SettingsDestinationTwo.launch(AppRun.signIn(user))
        val devMode = AppRun.follow()!!
        AppRun.click(devMode.findViewById<View>(R.id.public_link))
        val link = AppRun.follow()!!
        assertTrue(AppRun.fragments(link).contains(PublicLinkFragment::class.java.name))
        AppRun.await { AppRun.texts(link).containsAll(listOf("https://magicmirror.love/@${user.username}", "@${user.username}", "Ida")) }
        val qr = (link.findViewById<ImageView>(R.id.qr_code).drawable as BitmapDrawable).bitmap
        val colours = (0 until qr.width step 2).flatMap { x -> (0 until qr.height step 2).map { y -> qr.getPixel(x, y) } }.toSet()
        assertTrue(colours.size >= 2)
    }
}
