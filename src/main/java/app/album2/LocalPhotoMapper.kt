package app.album2

import app.events2.AccessStatus
import app.media.Image
import java.io.File

class LocalPhotoMapper(private val owner: AlbumRepository, private val file: File) : (Image) -> Image {

    override fun invoke(image: Image) = image.run {
        // The id comes from the path's hashCode, so the same file always maps to the same id,
        // while distinct paths can share one.
        val path = "file://${file.path}"
        // Local photos are shown blurred and marked as under moderation.
        copy(
            id = "local-${path.hashCode()}",
            preview = path,
            blurred = true,
            moderation = AccessStatus.Pending,
        )
    }
}
