package app.features

import app.state2.EventSource

/**
 * A click on an album of the album strip: the album's id goes to the selection source.
 */
class AlbumItemClick(private val selection: EventSource<String>) : (Int, String) -> Unit {
    override fun invoke(position: Int, albumId: String) {
        selection.emit(albumId)
    }
}
