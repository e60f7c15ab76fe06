/*
 * Rebuilds a reported event with its fourth constructor argument set to false, copying every other
 * field, and returns any other event as is. NotificationReadActions passes it to updateEntry after
 * a call succeeds, so the cached entry for that id is replaced by the rebuilt copy.
 */
package app.interaction

import app.events2.Event as IncomingEvent

class MarkReadFunction : (IncomingEvent) -> IncomingEvent {
    /**
     * The inner when has no else branch, so as an expression it must cover every ReportedEvent
     * subtype. Adding a subtype will not compile until a matching rebuild is added here. Each
     * branch builds a new event rather than changing the old one.
     */
    override fun invoke(event: IncomingEvent): IncomingEvent = when (event) {
        is IncomingEvent.ReportedEvent -> when (event) {
            is IncomingEvent.AlbumRequestEvent ->
                IncomingEvent.AlbumRequestEvent(event.id, event.reportId, event.time, false, event.user,
                        event.albumId, event.albumName)
            is IncomingEvent.AlbumAccessEvent ->
                IncomingEvent.AlbumAccessEvent(event.id, event.reportId, event.time, false, event.user,
                        event.albumId, event.albumName, event.state)
            is IncomingEvent.ImageModerationEvent ->
                IncomingEvent.ImageModerationEvent(event.id, event.reportId, event.time, false,
                        event.imageId, event.thumbnail, event.albumId, event.state)
            is IncomingEvent.AvatarModerationEvent ->
                IncomingEvent.AvatarModerationEvent(event.id, event.reportId, event.time, false,
                        event.imageId, event.thumbnail, event.state)
            is IncomingEvent.VisitorEvent ->
                IncomingEvent.VisitorEvent(event.id, event.reportId, event.time, false, event.user)
            is IncomingEvent.LikeEvent ->
                IncomingEvent.LikeEvent(event.id, event.reportId, event.time, false, event.user)
            is IncomingEvent.MatchEvent ->
                IncomingEvent.MatchEvent(event.id, event.reportId, event.time, false, event.user)
            is IncomingEvent.EmailVerifiedEvent ->
                IncomingEvent.EmailVerifiedEvent(event.id, event.reportId, event.time, false, event.email)
        }
        // Events that are not notifications have no read state and pass through unchanged.
        else -> event
    }
}
