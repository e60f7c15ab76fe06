/*
 * Yields an AlbumAccess entry's id; the list factory hands it to PagedSource.
 */
package app.albums

import app.events2.AlbumAccess

internal object AlbumAccessIdSelector : Function1<AlbumAccess, String> {
    override operator fun invoke(access: AlbumAccess): String {
        return access.id
    }
}
