package core.model.error

import java.io.Serializable

/**
 * Failure of a server or local call. [message] holds the raw error code the server sent (for local
 * errors, the title to show) and [displayMessage] the text shown to the user.
 *
 * Server codes are mapped to cases by `app.apierrors.ApiErrorMapper`; errors are Serializable so
 * dialogs can carry them in their arguments.
 */
sealed class ApiError(
    val message: String?,
    val displayMessage: String
) : Serializable {

    /** The text shown to the user. */
    fun displayMessage(): String = displayMessage

    /** The text shown to the user, e.g. in a snackbar. */
    fun userMessage(): String = displayMessage

    /** The text shown below a dialog's title. */
    fun details(): String = displayMessage

    /** The text shown below a dialog's title. */
    fun description(): String = displayMessage

    /** The text shown on an input field. */
    fun toMessage(): String = displayMessage

    /** The text shown on an input field. */
    fun errorHandle(): String = displayMessage

    /** The text shown on an input field or in a dialog. */
    fun message(): String = displayMessage

    /**
     * Same as [displayMessage].
     */
    fun describe(): String = displayMessage

    /**
     * Shows the simple class name and the raw code, never the user text. Nested cases lose their
     * group, so Email.Taken with code X prints as "Taken(X)", and Code.Invalid and Email.Invalid
     * print alike.
     */
    override fun toString(): String = "${javaClass.simpleName}($message)"

    /** The server could not be reached. */
    class Network(message: String?, displayMessage: String) : ApiError(message, displayMessage)

    /** The server failed to answer the request. */
    class Server(message: String?, displayMessage: String) : ApiError(message, displayMessage)

    /** There is no signed-in session to run the call with. */
    class NoSession(message: String? = null, displayMessage: String = "") : Unknown(message, displayMessage)

    /**
     * The cases below must be given both texts. Only Spam, NoSession and Unknown have defaults,
     * and NoSession is also an Unknown, so a branch on Unknown catches it.
     */
    class Authentication(message: String?, displayMessage: String) : ApiError(message, displayMessage)

    class InvalidCredentials(message: String?, displayMessage: String) : ApiError(message, displayMessage)

    class InvalidEmail(message: String?, displayMessage: String) : ApiError(message, displayMessage)

    class InvalidPassword(message: String?, displayMessage: String) : ApiError(message, displayMessage)

    class NewPassword(message: String?, displayMessage: String) : ApiError(message, displayMessage)

    class NewPasswordRejected(message: String?, displayMessage: String) : ApiError(message, displayMessage)

    class DeviceToken(message: String?, displayMessage: String) : ApiError(message, displayMessage)

    /** The server took the request for spam; it comes with no text of its own. */
    class Spam(message: String?, displayMessage: String = message ?: "") : ApiError(message, displayMessage)

    class DisplayName(message: String?, displayMessage: String) : ApiError(message, displayMessage)

    class Username(message: String?, displayMessage: String) : ApiError(message, displayMessage)

    class Password(message: String?, displayMessage: String) : ApiError(message, displayMessage)

    /** The interactor could not run the call, e.g. when it is not connected to its context. */
    class Interactor(message: String?, displayMessage: String) : ApiError(message, displayMessage)

    /** A code that no case matches, or a call that failed without one. */
    open class Unknown(message: String? = null, displayMessage: String = "") : ApiError(message, displayMessage)

    /**
     * Code, Email, ImageFile, Validation and ImageError are sealed, so a when over one of them can
     * be exhaustive without an else branch.
     */
    sealed class Code(message: String?, displayMessage: String) : ApiError(message, displayMessage) {
        class Invalid(message: String?, displayMessage: String) : Code(message, displayMessage)
        class Generic(message: String?, displayMessage: String) : Code(message, displayMessage)
    }

    sealed class Email(message: String?, displayMessage: String) : ApiError(message, displayMessage) {
        /**
         * Email.Invalid, Code.Invalid and Validation.Invalid are distinct classes, so a match must
         * use the qualified name.
         */
        class Invalid(message: String?, displayMessage: String) : Email(message, displayMessage)
        class Confirmed(message: String?, displayMessage: String) : Email(message, displayMessage)
        class Taken(message: String?, displayMessage: String) : Email(message, displayMessage)
        class Generic(message: String?, displayMessage: String) : Email(message, displayMessage)
    }

    /** The server rejected an uploaded image file. */
    sealed class ImageFile(message: String?, displayMessage: String) : ApiError(message, displayMessage) {
        class Missing(message: String?, displayMessage: String) : ImageFile(message, displayMessage)
        class Small(message: String?, displayMessage: String) : ImageFile(message, displayMessage)
        class Large(message: String?, displayMessage: String) : ImageFile(message, displayMessage)
        class UnknownFormat(message: String?, displayMessage: String) : ImageFile(message, displayMessage)
        class Other(message: String?, displayMessage: String) : ImageFile(message, displayMessage)
    }

    sealed class Validation(message: String?, displayMessage: String) : ApiError(message, displayMessage) {
        class Required(message: String?, displayMessage: String) : Validation(message, displayMessage)
        class Duplicate(message: String?, displayMessage: String) : Validation(message, displayMessage)
        class Invalid(message: String?, displayMessage: String) : Validation(message, displayMessage)
    }

    /** Failures found on the device before anything is sent, with a title and a message. */
    sealed class Local(title: String?, message: String) : ImageError(title, message) {
        /**
         * title fills the message slot and message fills the displayMessage slot. The title is
         * therefore what toString shows, and the message is what the user sees.
         */
        class SmallCrop(title: String?, message: String) : Local(title, message)
        class SmallReselect(title: String?, message: String) : Local(title, message)
        class InvalidImage(title: String?, message: String) : Local(title, message)

        /** Writing the image file failed with [error]. */
        class FileFailure(@Transient val error: Any?, title: String?, message: String) : Local(title, message)
    }

    sealed class ImageError(message: String?, displayMessage: String) : ApiError(message, displayMessage) {

        /** Reading the chosen image failed with [error]. */
        class Resource(@Transient val error: Any?, message: String?, displayMessage: String) :
            ImageError(message, displayMessage)
    }
}
