/*
 * Turns a server error code string into a typed ApiError that carries a localized message from the
 * app's string resources. The code is lowercased and split on '-' into segments. PartAccessor
 * reads those segments without going out of bounds, and PartJoiner rejoins a range of them. The
 * first segment picks the error family and later segments pick the specific message. Codes the
 * mapping does not recognize still yield an error of the matching family, or Unknown, but first
 * pass through logError so that a warning is recorded.
 */
package app.apierrors

import android.content.Context
import core.model.error.ApiError
import app.logging.Logger
import love.magicmirror.R

/**
 * As a (String?) -> ApiError function, an instance can be called as mapper(code) or passed
 * wherever such a function is expected.
 */
class ApiErrorMapper(val context: Context, val logger: Logger) : (String?) -> ApiError {

    /**
     * Records a warning and returns the same error, so a branch can write return logError(...) as
     * a single expression.
     */
    fun logError(error: ApiError): ApiError {
        // A null or blank message gets a fixed warning text; otherwise the message is appended to
        // the warning.
        if (error.message.isNullOrBlank()) {
            logger.warn("Empty or null api error message.")
        } else {
            logger.warn("Unhandled api error: " + error.message)
        }
        return error;
    }

    override fun invoke(apiError: String?): ApiError {
        // A null code returns early as a logged Unknown error built with an empty code string, so
        // the splitting below only sees non-null input.
        apiError ?: return logError(ApiError.Unknown(apiError ?: "", context.getString(R.string.error_unknown)))
        // Lowercasing makes matching case-insensitive: "Email-Taken" becomes ["email", "taken"],
        // while the constructors below still receive the original apiError. An empty code yields
        // [""], which falls to the else branch.
        val parts: List<String> = apiError.lowercase().split('-')
        // Reading past the end gives null rather than throwing, so partAccessor(1) == null means
        // the code had a single segment.
        val partAccessor = PartAccessor(parts)
        val partJoiner = PartJoiner(partAccessor)
        when (partAccessor(0)) {
            "newpassword", "new_password" ->
                if (matchesPart(1, partAccessor, "missing")) {
                    // Both "missing" and "short" produce the missing-password message; any other
                    // suffix uses the general password message and is logged.
                    return ApiError.NewPassword(apiError, context.getString(R.string.error_newpassword_missing))
                } else if (matchesPart(1, partAccessor, "short")) {
                    return ApiError.NewPassword(apiError, context.getString(R.string.error_newpassword_missing))
                } else {
                    return logError(ApiError.NewPassword(apiError, context.getString(R.string.error_password)))
                }

            "devicetoken" ->
                if (partAccessor(1) == null) {
                    // Only a bare "devicetoken" is handled silently; "devicetoken-expired" gives
                    // the same error and message but is logged.
                    return ApiError.DeviceToken(apiError, context.getString(R.string.error_devicetoken))
                } else {
                    return logError(ApiError.DeviceToken(apiError, context.getString(R.string.error_devicetoken)))
                }

            "code" ->
                if (matchesPart(1, partAccessor, "unknown")) {
                    // Only "code-unknown" maps to Invalid; every other suffix becomes a logged
                    // Generic error.
                    return ApiError.Code.Invalid(apiError, context.getString(R.string.error_code_invalid))
                } else {
                    return logError(ApiError.Code.Generic(apiError, context.getString(R.string.error_code)))
                }

            "spam" ->
                return ApiError.Spam(apiError)

            "email" ->
                if (matchesPart(1, partAccessor, "missing")) {
                    // Only "confirmed" and "taken" get their own subtypes; the other recognized
                    // suffixes all produce Email.Invalid with differing messages.
                    return ApiError.Email.Invalid(apiError, context.getString(R.string.error_email_missing))
                } else if (matchesPart(1, partAccessor, "same")) {
                    return ApiError.Email.Invalid(apiError, context.getString(R.string.error_email_same))
                } else if (matchesPart(1, partAccessor, "confirmed")) {
                    return ApiError.Email.Confirmed(apiError, context.getString(R.string.error_email_confirmed))
                } else if (matchesPart(1, partAccessor, "invalid")) {
                    return ApiError.Email.Invalid(apiError, context.getString(R.string.error_email_invalid))
                } else if (matchesPart(1, partAccessor, "forbidden")) {
                    return ApiError.Email.Invalid(apiError, context.getString(R.string.error_email_forbidden))
                } else if (matchesPart(1, partAccessor, "illegal")) {
                    return ApiError.Email.Invalid(apiError, context.getString(R.string.error_email_invalid))
                } else if (matchesPart(1, partAccessor, "taken")) {
                    return ApiError.Email.Taken(apiError, context.getString(R.string.error_email_taken))
                } else {
                    return logError(ApiError.Email.Generic(apiError, context.getString(R.string.error_email)))
                }

            "password" ->
                if (matchesPart(1, partAccessor, "missing")) {
                    return ApiError.Password(apiError, context.getString(R.string.error_password_missing))
                } else if (matchesPart(1, partAccessor, "short")) {
                    return ApiError.Password(apiError, context.getString(R.string.error_password_short))
                } else if (matchesPart(1, partAccessor, "long")) {
                    return ApiError.Password(apiError, context.getString(R.string.error_password_long))
                } else if (matchesPart(1, partAccessor, "invalid")) {
                    return ApiError.Password(apiError, context.getString(R.string.error_password_invalid))
                } else if (matchesPart(1, partAccessor, "dontmatch")) {
                    return ApiError.Password(apiError, context.getString(R.string.error_password_dontmatch))
                } else {
                    return logError(ApiError.Password(apiError, context.getString(R.string.error_password)))
                }

            "authentication" ->
                if (partAccessor(1) == null || partAccessor(1) == "invalid" || partAccessor(1) == "missing") {
                    // No suffix, "invalid" or "missing" are accepted silently; any other suffix
                    // gives the same error and message but is logged.
                    return ApiError.Authentication(apiError, context.getString(R.string.error_authentication_invalid))
                } else {
                    return logError(ApiError.Authentication(apiError, context.getString(R.string.error_authentication_invalid)))
                }

            "credentials" ->
                if (partAccessor(1) == null) {
                    return ApiError.InvalidCredentials(apiError, context.getString(R.string.error_credentials))
                } else {
                    return logError(ApiError.InvalidCredentials(apiError, context.getString(R.string.error_credentials)))
                }

            "imagefile" ->
                if (matchesPart(1, partAccessor, "missing")) {
                    return ApiError.ImageFile.Missing(apiError, context.getString(R.string.error_imagefile_missing))
                } else if (partJoiner(1, 2) == "width-small") {
                    // partJoiner(1, 2) rejoins segments 1 and 2, so "imagefile-width-small" gives
                    // "width-small" and selects Small. Segments past index 2 are ignored, so
                    // "imagefile-width-small-x" also matches. "imagefile-width" joins to just
                    // "width" and reaches the logged Other branch.
                    return ApiError.ImageFile.Small(apiError, context.getString(R.string.error_imagefile_width_small))
                } else if (partJoiner(1, 2) == "width-large") {
                    return ApiError.ImageFile.Large(apiError, context.getString(R.string.error_imagefile_width_large))
                } else if (partJoiner(1, 2) == "height-small") {
                    return ApiError.ImageFile.Small(apiError, context.getString(R.string.error_imagefile_height_small))
                } else if (partJoiner(1, 2) == "height-large") {
                    return ApiError.ImageFile.Large(apiError, context.getString(R.string.error_imagefile_height_large))
                } else if (partJoiner(1, 2) == "unknown-format") {
                    return ApiError.ImageFile.UnknownFormat(apiError, context.getString(R.string.error_imagefile_unknown_format))
                } else {
                    return logError(ApiError.ImageFile.Other(apiError, context.getString(R.string.error_imagefile)))
                }

            "username" ->
                if (matchesPart(1, partAccessor, "missing")) {
                    return ApiError.Username(apiError, context.getString(R.string.error_username_missing))
                } else if (matchesPart(1, partAccessor, "short")) {
                    return ApiError.Username(apiError, context.getString(R.string.error_username_short))
                } else if (matchesPart(1, partAccessor, "long")) {
                    return ApiError.Username(apiError, context.getString(R.string.error_username_long))
                } else if (matchesPart(1, partAccessor, "invalid")) {
                    return ApiError.Username(apiError, context.getString(R.string.error_username_invalid))
                } else if (matchesPart(1, partAccessor, "forbidden")) {
                    return ApiError.Username(apiError, context.getString(R.string.error_username_forbidden))
                } else if (matchesPart(1, partAccessor, "taken")) {
                    return ApiError.Username(apiError, context.getString(R.string.error_username_taken))
                } else {
                    return logError(ApiError.Username(apiError, context.getString(R.string.error_username)))
                }

            "displayname" ->
                return ApiError.DisplayName(apiError, context.getString(R.string.error_displayname))

            else -> return logError(ApiError.Unknown(apiError, context.getString(R.string.error_unknown)))

        }
    }
}
