/*
 * Maps an album to a copy with one extra pending image built from the file's path as a file URL.
 * Its id is "local-" plus that URL's hash, so the same path always gives the same id.
 * AlbumRepository.copyToFile applies it to the target album.
 */
package app.album2

import app.events2.AccessStatus
import app.media.Album
import app.media.Image
import java.io.File

/**
 * Appends a pending placeholder image that points at the local file.
 */
class AddLocalPhotoMapper(
    private val repository: AlbumRepository,
    private val uri: File
) : (Album) -> Album {

    override fun invoke(
        album: Album
    ): Album {
        val to = "file://${(uri.path)}"
        return album.run {
            copy(
                images = images + Image(
                    "local-${
                    (to.hashCode())
                    }",
                    to,
                    to,
                    null,
                    AccessStatus.Pending,
                    false,
                    false,
                    false,
                    true,
                )
            )
        }
    }
}
