package app.features

import app.binding.ValueHolder
import app.media.Image
import app.ui.fragment.DestroyableActions

/**
 * One photo of the profile header pager: shows image while bound and clears the views when the
 * item is unbound.
 */
class PhotoItemBinding(
    image: Image,
    private val binding: ValueHolder<Image?>
) : DestroyableActions() {

    init {
        binding.value = image
    }

    override fun onDestroyed() {
        binding.value = null
    }
}
