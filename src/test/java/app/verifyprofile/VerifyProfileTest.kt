package app.verifyprofile

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.screen.main.MainActivity
import start.Account
import start.AppRun
import start.WithBackend
import love.magicmirror.R

/**
 * The own profile's "not verified" label opens the verification screen; a too small photo offers
 * to choose another, and a photo picked from the gallery is sent for verification and the success
 * dialog shows.
 */
@RunWith(RobolectricTestRunner::class)
class VerifyProfileTest : WithBackend() {

    @Test
    fun pickedPhotoIsSentForVerification() {
        val user = Account(backend, "Dora")
        val main = AppRun.openProfileTab(AppRun.signIn(user) as MainActivity)
        AppRun.click(main.findViewById(R.id.not_verified))
        val verify = AppRun.follow()!!
        assertTrue(AppRun.fragments(verify).contains(VerifyProfileFragment::class.java.name))
        AppRun.click(verify.findViewById(R.id.select_photo))
        AppRun.clickInDialog(verify.getString(R.string.photo_source_gallery))
        // The first picture is the too small one, and it triggers the offer to choose another.
        AppRun.pickFromGallery(verify, 50)
        // Accepting the offer brings the photo source choice back.
        AppRun.answerDialog(verify.getString(R.string.image_reselect_confirm))
        AppRun.clickInDialog(verify.getString(R.string.photo_source_gallery))
        AppRun.pickFromGallery(verify, 400)
        AppRun.click(verify.findViewById(R.id.submit))
        // The server marks the verification pending once the photo arrives.
        AppRun.await { synchronized(backend.state.lock) { user.record.verificationStatus } == "pending" }
        AppRun.await { AppRun.dialogTexts().contains(verify.getString(R.string.verify_profile_success_title)) }
        AppRun.clickInDialog(verify.getString(R.string.dialog_ok))
        // Confirming the success dialog closes the verification screen.
        assertTrue(verify.isFinishing)
        // The profile tab now shows the verifying label instead of "not verified".
        assertTrue(AppRun.texts(main).contains(main.getString(R.string.profile_verifying)))
    }
}
