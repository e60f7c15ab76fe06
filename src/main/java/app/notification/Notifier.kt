package app.notification

import app.events2.AccessStatus
import app.events2.Event.ReportEventOne
import app.events2.Event.ChatMessageEvent
import app.profile3.SimpleUser

interface Notifier {

    fun showMessage(message: ChatMessageEvent)

    fun setActiveCall(call: ReportEventOne)

    fun showAlbumRequest(user: SimpleUser, albumId: String, albumName: String)

    /**
     * Called with the image and the verification state; Neutral and Pending remove any shown
     * result.
     */
    fun showVerificationResult(file: String, status: AccessStatus)

    fun showGeneralNotice(title: String, text: String, image: String)

    /**
     * A general notice whose image may be missing.
     */
    fun show(title: String, description: String, avatarUrl: String?)

    fun showLikeNotice(user: SimpleUser)

    /**
     * Only Accepted and Denied are allowed; other states throw.
     */
    fun showImageModeration(imageId: String, imagePath: String, state: AccessStatus)

    /**
     * Returns a function that cancels the call wait.
     */
    fun startCallWait(waiter: Any): () -> Unit

    /**
     * Same as [startCallWait]: while the waiter is on screen the incoming call shows there, not as
     * a notification.
     */
    fun allowIncoming(waiter: Any): () -> Unit = startCallWait(waiter)

    fun showVisitor(user: SimpleUser)

    fun showMissedCall(user: SimpleUser)

    fun showAlbumImageModeration(
        imageId: String,
        albumId: String,
        image: String,
        state: AccessStatus
    )

    fun showAlbumAccessRequest(
        user: SimpleUser,
        albumId: String,
        albumName: String,
        state: AccessStatus
    )

    fun showEmailVerified(email: String)

    /**
     * Forgets the active call and removes its notification.
     */
    fun clearCall()

    /**
     * Same as [clearCall], as ending every call does.
     */
    fun cancelAll() = clearCall()

    interface IntentFactory {

        fun userAction(user: SimpleUser): Any?

        fun userTarget(user: SimpleUser): Any?

        fun imageAction(albumId: String?): Any?

        fun iconResource(): Any?

        fun ringtoneIcon(): Any?

        fun acceptAction(reportId: String): Any?

        fun rejectAction(reportId: String): Any?

    }
}
