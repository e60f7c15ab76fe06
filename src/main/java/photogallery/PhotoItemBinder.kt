/*
 * Puts an image's thumbnail into its view; the holder passed in must be an ImageViewBinding, or
 * the cast throws.
 */
package photogallery

import app.binding.ValueHolder
import app.image.ImageViewBinding
import app.ui.fragment.DestroyableActions
import app.media.Image

class PhotoItemBinder(
    image: Image,
    binding: ValueHolder<String>
) : DestroyableActions() {

    init {
        (binding as ImageViewBinding).value = image.thumbnail
    }

}
