package app.album2

import app.media.Image

/**
 * Maps every image to null, so profileWithPhoto drops the matching image.
 */
object NullPhotoMapper : (Image) -> Image? {

    override fun invoke(
        image: Image
    ): Image? = null
}
