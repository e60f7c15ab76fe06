package app.verifyprofile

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
 * The own profile's "not verified" label opens the verification screen; a photo picked from the
 * gallery is sent for verification and the success dialog shows.
 */
@RunWith(RobolectricTestRunner::class)
class VerifyProfileTest {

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
    fun pickedPhotoIsSentForVerification() {
        val (main, user) = SignedIn.profileTab(backend)
        SignedIn.click(main, R.id.not_verified)
        val verify = SignedIn.follow().get()
        assertTrue(AppRun.fragments(verify).contains(VerifyProfileFragment::class.java.name))
        SignedIn.click(verify, R.id.select_photo)
        SignedIn.clickInDialog(verify.getString(R.string.photo_source_gallery))
        SignedIn.pickFromGallery(verify, 400)
        SignedIn.click(verify, R.id.submit)
        assertEquals("pending", user.verificationStatus)
        assertTrue(SignedIn.dialogTexts().contains(verify.getString(R.string.verify_profile_success_title)))
        SignedIn.clickInDialog(verify.getString(R.string.dialog_ok))
        assertTrue(verify.isFinishing)
        assertTrue(AppRun.texts(main).contains(main.getString(R.string.profile_verifying)))
    }
}
