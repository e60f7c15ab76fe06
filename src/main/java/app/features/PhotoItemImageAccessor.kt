/*
 * Gives the key for a photo item, which is the image's id string; PhotoSource receives this
 * accessor in the header fragment.
 */
package app.features

import app.media.Image

object PhotoItemImageAccessor : (Image) -> String {
    override fun invoke(p1: Image): String = p1.id
}
