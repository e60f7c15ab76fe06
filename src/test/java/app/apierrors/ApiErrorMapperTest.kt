/*
 * Checks how ApiErrorMapper turns raw server error codes into ApiError types, using the
 * Robolectric application context and a logger that does nothing. Only the class of each result is
 * compared, plus the message in one case.
 */
package app.apierrors

import app.logging.NoOpLoggerFactory
import core.model.error.ApiError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApiErrorMapperTest {

    /**
     * The mapper is invoked as a function: a code string, or null, in and an ApiError out.
     */
    private val mapper = ApiErrorMapper(
        RuntimeEnvironment.getApplication(), NoOpLoggerFactory().getLogger(ApiErrorMapperTest::class.java, null)
    )

    @Test
    fun theFirstPartPicksTheFamilyAndTheRestTheCase() {
        // The cases show that case is ignored ("EMAIL-Confirmed"), that an unmatched suffix in a
        // known family falls to that family's catch-all (for example "email-whatever" gives
        // Email.Generic), and that an unknown prefix gives Unknown.
        val cases = mapOf(
            "email-taken" to ApiError.Email.Taken::class.java,
            "EMAIL-Confirmed" to ApiError.Email.Confirmed::class.java,
            "email-illegal" to ApiError.Email.Invalid::class.java,
            "email-whatever" to ApiError.Email.Generic::class.java,
            "code-unknown" to ApiError.Code.Invalid::class.java,
            "code-expired" to ApiError.Code.Generic::class.java,
            "credentials" to ApiError.InvalidCredentials::class.java,
            "password-short" to ApiError.Password::class.java,
            "new_password-missing" to ApiError.NewPassword::class.java,
            "imagefile-width-small" to ApiError.ImageFile.Small::class.java,
            "imagefile-height-large" to ApiError.ImageFile.Large::class.java,
            "imagefile-unknown-format" to ApiError.ImageFile.UnknownFormat::class.java,
            "imagefile-unknown" to ApiError.ImageFile.Other::class.java,
            "username-taken" to ApiError.Username::class.java,
            "devicetoken" to ApiError.DeviceToken::class.java,
            "authentication" to ApiError.Authentication::class.java,
            "no-such-thing" to ApiError.Unknown::class.java,
        )
        // The raw code is the assertion message, so a failing case names its input.
        cases.forEach { (code, type) -> assertEquals(code, type, mapper(code).javaClass) }
    }

    @Test
    fun aMissingCodeIsUnknownAndTheRawCodeIsKept() {
        assertTrue(mapper(null) is ApiError.Unknown)
        // Unknown keeps the raw code, casing included, as its message.
        assertEquals("Email-Taken", mapper("Email-Taken").message)
    }
}
