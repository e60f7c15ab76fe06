/*
 * Binds one notification event to a list row by writing into the holders it receives. The
 * constructor works out the image source, the description with its unread flag, the relative time,
 * the new indicator and the two action icons. All of this runs once in init, in that order, and
 * nothing is recomputed later. buildMessage builds the description Triples from a string resource
 * resolved through the router, with the format arguments carried alongside. setActions shows an
 * icon only when it has a call, and it ties both click listeners to this object's destroy actions.
 */
package app.notifications2

import app.binding.ValueHolder
import app.events2.AccessStatus
import app.events2.Event as IncomingEvent
import app.events2.Event.AlbumAccessEvent
import app.events2.Event.AlbumRequestEvent
import app.events2.Event.AvatarModerationEvent
import app.events2.Event.EmailVerifiedEvent
import app.events2.Event.HasReport
import app.events2.Event.HasUser
import app.events2.Event.ImageModerationEvent
import app.events2.Event.LikeEvent
import app.events2.Event.MatchEvent
import app.events2.Event.VisitorEvent
import app.host.BaseBridge
import app.host.Bridge
import app.call2.ApiCall
import app.ui.fragment.DestroyableActions
import app.ui.widget2.RelativeTimeFormatter
import app.bindable.IconView
import app.visibility.ProfileSection
import core.model.error.ApiError
import love.magicmirror.R

class NotificationItemViewModel(
    private val interactor: Bridge,
    private val notification: IncomingEvent,
    text: ValueHolder<String?>,
    actorText: ValueHolder<Triple<String, Boolean, Array<out Any?>?>?>,
    section: ProfileSection,
    message: ValueHolder<Triple<String, Boolean, Array<out Any?>?>?>,
    private val positiveIcon: IconView,
    private val negativeIcon: IconView
): DestroyableActions() {

    init {
        text.value = when (notification) {
            is HasUser -> {
                // Branches are tried in order, so an event that also implements HasUser gets the
                // user's avatar rather than a thumbnail.
                notification.user.avatar
            }
            is ImageModerationEvent -> {
                notification.thumbnail
            }
            is AvatarModerationEvent -> {
                notification.thumbnail
            }
            else -> null
        }

        // Only events implementing HasReport can count as new. Every other type is shown as read,
        // with no highlight and no new indicator.
        val isReportable = notification is HasReport
        val isNotificationNew = isReportable && notification.isNew()
        val isMessageEnabled = isReportable && notification.isNew()

        // Each supported type picks a string resource and the values that fill it. Types not
        // listed get a null description.
        actorText.value = when (notification) {
            is AlbumRequestEvent -> {
                // The actor name and the album name travel as separate arguments next to the raw
                // resource text. The Triple leaves their placement to the receiving binding.
                buildMessage(
                    R.string.notification_album_request,
                    isMessageEnabled,
                    getActorName(notification),
                    notification.albumName
                )
            }
            is AlbumAccessEvent -> {
                // Only Accepted and Denied have a message; Pending shows none. Any other state throws
                // here and aborts construction of the row, so such events must not reach this binding.
                when (val resource = when (notification.state) {
                    AccessStatus.Accepted -> R.string.notification_album_access_accepted
                    AccessStatus.Denied -> R.string.notification_album_access_denied
                    AccessStatus.Pending -> null
                    else -> throw IllegalStateException(notification.state.name)
                }) {
                    // A null resource (the Pending case) leaves the description null and skips
                    // buildMessage.
                    null -> null
                    else -> buildMessage(
                        resource,
                        isMessageEnabled,
                        getActorName(notification),
                        notification.albumName
                    )
                }
            }
            is VisitorEvent -> {
                buildMessage(
                    R.string.notification_visitor,
                    isMessageEnabled,
                    getActorName(notification)
                )
            }
            is LikeEvent -> {
                buildMessage(
                    R.string.notification_like,
                    isMessageEnabled,
                    getActorName(notification)
                )
            }
            is MatchEvent -> {
                buildMessage(
                    R.string.notification_match,
                    isMessageEnabled,
                    getActorName(notification)
                )
            }
            is ImageModerationEvent -> {
                // A state other than Accepted or Denied throws
                // IllegalStateException with the state name.
                when (val resource = when (notification.state) {
                    AccessStatus.Accepted -> R.string.notification_image_moderation_accepted
                    AccessStatus.Denied -> R.string.notification_image_moderation_denied
                    else -> throw IllegalStateException(notification.state.name)
                }) {
                    else -> buildMessage(
                        resource,
                        isMessageEnabled
                    )
                }
            }
            is AvatarModerationEvent -> {
                // Uses the same state mapping as image moderation, so a state other than Accepted
                // or Denied throws. The inner when only passes the resource on.
                when (val resource = when (notification.state) {
                    AccessStatus.Accepted -> R.string.notification_avatar_moderation_accepted
                    AccessStatus.Denied -> R.string.notification_avatar_moderation_denied
                    else -> throw IllegalStateException(notification.state.name)
                }) {
                    else -> buildMessage(
                        resource,
                        isMessageEnabled
                    )
                }
            }
            is EmailVerifiedEvent -> {
                // Here the only format argument is the verified email address, not an actor name.
                buildMessage(
                    R.string.notification_email_verified,
                    isMessageEnabled,
                    notification.email
                )
            }
            else -> {
                null
            }
        }

        // The time line is highlighted under the same rule as the description and carries no
        // format arguments.
        message.value = Triple(
            RelativeTimeFormatter(interactor).formatTimeAgo(notification.time),
            isNotificationNew,
            null
        )

        section.visible = isNotificationNew

        // Only album requests get both actions, and only pending album access gets the cancel
        // action. All other cases hide both icons.
        when (notification) {
            is AlbumRequestEvent -> {
                // Both calls carry the album id, the requesting user's id and the notification id.
                // The cast throws ClassCastException when the interactor is not a BaseBridge.
                setActions(
                    positive = (interactor as BaseBridge).settings.albums.listFilter(notification.albumId, notification.user.id, notificationId = notification.id),
                    negative = (interactor as BaseBridge).settings.albums.listPage(notification.albumId, notification.user.id, notificationId = notification.id)
                )
            }
            is AlbumAccessEvent -> {
                when (notification.state) {
                    AccessStatus.Pending -> {
                        setActions(
                            positive = null,
                            negative = (interactor as BaseBridge).settings.albums.cancelRequest(notification.id)
                        )
                    }
                    else -> {
                        setActions(null, null)
                    }
                }
            }
            else -> {
                setActions(null, null)
            }
        }
    }

    /**
     * Example: buildMessage(R.string.notification_visitor, false, name) gives Triple(resolved
     * text, false, [name]). With no trailing arguments, the third element is an empty array, not
     * null.
     */
    private fun buildMessage(
        message: Int,
        isUnread: Boolean,
        vararg args: Any?
    ): Triple<String, Boolean, Array<out Any?>?> = Triple(interactor.router.getString(message), isUnread, args)

    private fun setActions(
        positive: ApiCall<*, ApiError>?,
        negative: ApiCall<*, ApiError>?
    ) {
        // Visibility follows whether a call exists. Listeners are still attached to both icons,
        // and a tap with no call does nothing.
        positiveIcon.visible = positive != null
        negativeIcon.visible = negative != null

        // The value onClick returns goes to addOnDestroyAction, so each listener lives only as
        // long as this view model. Every tap runs execute again.
        addOnDestroyAction(positiveIcon.onClick { positive?.execute() })
        addOnDestroyAction(negativeIcon.onClick { negative?.execute() })
    }

    /**
     * A missing display name yields an empty string, so the message is never filled with null.
     */
    private fun getActorName(notification: HasUser) = notification.user.displayName?.value.orEmpty()
}
