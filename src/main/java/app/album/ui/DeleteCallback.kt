package app.album.ui

import app.media.Image

/** Callback passed to [DeletePhotoDialog] for reacting to image deletions. */
class DeleteCallback(
    val image: Image
) : (AlbumFragment, Boolean) -> Unit {
    /**
     * A declined or cancelled dialog emits nothing.
     */
    override fun invoke(fragment: AlbumFragment, accepted: Boolean) {
        if (accepted) fragment.deleteLauncher.output.emit(image.id)
    }
}
