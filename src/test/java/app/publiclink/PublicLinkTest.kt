/*
 * For each of two users, signs in, launches the developer mode screen and opens its public link
 * page. It waits for the link, the @-prefixed username and the display name to appear. The QR
 * code's bitmap is then decoded with ZXing and must read as the same link.
 */
package app.publiclink

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import app.navigation2.SettingsDestinationTwo
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Account
import start.AppRun
import start.WithBackend

/**
 * Developer mode → public link: the own profile's link, user name and display name, and the link
 * as a QR code that decodes to the link, for two users.
 */
@RunWith(RobolectricTestRunner::class)
class PublicLinkTest : WithBackend() {

    @Test
    fun showsLinkNamesAndQrCode() = listOf("Ida", "Olaf").forEach { name ->
        val user = Account(backend, name, avatar = false).apply { confirmEmail() }
        // The signed-in activity is only the starting point; follow() picks up the screen it
        // starts.
        SettingsDestinationTwo.launch(AppRun.signIn(user))
        val devMode = AppRun.follow()!!
        AppRun.click(devMode.findViewById<View>(R.id.public_link))
        val link = AppRun.follow()!!
        assertTrue(AppRun.fragments(link).contains(PublicLinkFragment::class.java.name))
        // The display name expected here is the name the Account was created with.
        AppRun.await { AppRun.texts(link).containsAll(listOf("https://magicmirror.love/@${user.username}", "@${user.username}", name)) }
        val qr = (link.findViewById<ImageView>(R.id.qr_code).drawable as BitmapDrawable).bitmap
        // getPixels fills the array row by row with a stride of the bitmap's width, the ARGB
        // layout RGBLuminanceSource reads.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        // HybridBinarizer turns luminance into black and white for the reader; if no code is
        // found, decode throws and the test fails.
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels))))
        assertEquals("https://magicmirror.love/@${user.username}", read.text)
    }
}
