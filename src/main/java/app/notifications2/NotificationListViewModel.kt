/*
 * Handles taps on notification rows. Construction resets the unseen counter and subscribes to item
 * clicks, keeping the subscription as a destroy action. Each click marks the id read and reports a
 * new reportable event through device info. It then navigates by event type, and avatar moderation
 * first refreshes the profile to find the album holding the image.
 */
package app.notifications2

import app.binding.Bindable as EventSource
import app.events2.Event as IncomingEvent
import app.events2.Event.AlbumAccessEvent
import app.events2.Event.AlbumRequestEvent
import app.events2.Event.AvatarModerationEvent
import app.events2.Event.HasReport
import app.events2.Event.ImageModerationEvent
import app.events2.Event.LikeEvent
import app.events2.Event.MatchEvent
import app.events2.Event.VisitorEvent
import app.host.BaseBridge
import app.host.Bridge
import app.navigation2.AlbumRoute
import app.navigation2.PhotoViewerRoute
import app.navigation2.ProfileViewDestination
import app.ui.fragment.DestroyableActions

class NotificationListViewModel(
    private val interactor: Bridge,
    itemClick: EventSource<IncomingEvent>
): DestroyableActions() {

    private val readState = (interactor as BaseBridge).stores.notifications().ReadState()

    init {
        // Opening the list clears the unseen count once, at construction.
        readState.unseenCount.reset()
        addOnDestroyAction(itemClick.subscribe(::notificationClick))
    }

    private fun notificationClick(notification: IncomingEvent) {
        // The id is recorded as read before any check, so even non-reportable events land in
        // readIds.
        readState.readIds.add(notification.id)
        when(notification) {
            is HasReport -> {
                // Already-read events send no report, and a new one without a report id is only
                // logged.
                if (notification.isNew()) {
                    val reportId = notification.reportId
                    if (reportId != null) {
                        interactor.tracker.log(
                            "Reporting notification read. Id: ${notification.id} report id: $reportId"
                        )
                        interactor.deviceInfo.reportRead(notification.id, reportId).execute()
                    } else {
                        interactor.tracker.e("Notification has no report id: $notification")
                    }
                }
            }
            else -> {
                // A non-reportable event is logged as an error on every tap, but the navigation
                // below still runs.
                interactor.tracker.e("Notification is not reportable: $notification")
            }
        }
        // Event types without a branch, such as EmailVerifiedEvent, cause no navigation.
        when (notification) {
            is AlbumRequestEvent -> {
                interactor.router.navigate(ProfileViewDestination(notification.user.id))
            }
            is AlbumAccessEvent -> {
                interactor.router.navigate(PhotoViewerRoute(notification.user.id, notification.albumId, null))
            }
            is ImageModerationEvent -> {
                interactor.router.navigate(AlbumRoute(notification.albumId))
            }
            is AvatarModerationEvent -> {
                // The lookup runs in the refresh callback. A null result, or no album containing
                // the image id, leaves the screen where it is; otherwise the first matching album
                // opens.
                val imageId = notification.imageId
                interactor.network.profileStore().refresh {
                    if (it != null) {
                        val validAlbum = it.profile?.albums.orEmpty().firstOrNull { album ->
                            album.images.any { image ->
                                image.id == imageId
                            }
                        }
                        if (validAlbum != null) {
                            interactor.router.navigate(AlbumRoute(validAlbum.id))
                        }
                    }
                }
            }
            is VisitorEvent -> {
                interactor.router.navigate(ProfileViewDestination(notification.user.id))
            }
            is LikeEvent -> {
                interactor.router.navigate(ProfileViewDestination(notification.user.id))
            }
            is MatchEvent -> {
                interactor.router.navigate(ProfileViewDestination(notification.user.id))
            }
        }
    }
}
