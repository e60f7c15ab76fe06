/*
 * Turns an album choice into an access action: a Neutral album sends a request and a Pending one a
 * cancellation, each as an (album id, album name, username) triple to the selector's sinks. A null
 * album or any other status does nothing.
 */
package app.features

import app.events2.AccessStatus
import app.media.Album
import app.profile3.User

class AlbumSelectionHandler(val albumSelector: AlbumSelectorViewModel) : Function2<User?, Album?, Unit> {

    override fun invoke(f: User?, a: Album?): Unit {
        val accessStatus: AccessStatus? = a?.accessStatus
        // A missing album name or username becomes an empty string in the triple.
        val s: String = a?.name ?: ""
        var s2: String = ""
        when (accessStatus) {
            null -> {
            }
            AccessStatus.Neutral -> {
                val accessBase64: String? = f?.profile?.username
                if (accessBase64 != null) {
                    s2 = accessBase64
                }
                // The album is non-null here because its status was read as non-null.
                this.albumSelector.requestAccessAction.accept(Triple(a!!.id, s, s2))
            }
            AccessStatus.Pending -> {
                val accessBase64Com: String? = f?.profile?.username
                if (accessBase64Com != null) {
                    s2 = accessBase64Com
                }
                this.albumSelector.cancelRequestAction.accept(Triple(a!!.id, s, s2))
            }
            AccessStatus.Accepted -> {
            }
            AccessStatus.Denied -> {
            }
            else -> {
            }
        }
    }

}
