package app.album2

import app.media.Album

/**
 * Returns the album with images sorted by their position in imageIds.
 */
class OrderPhotosMapper(
    private val imageIds: List<String>
) : (Album) -> Album {

    override fun invoke(
        album: Album
    ) = album.copy(images = album.images.sortedWith(PhotoOrderComparator(imageIds)))
}
