/*
 * Builds the view model for one album access row by finding the row's image, description and two
 * icon views in the inflated item layout and binding them to an AlbumAccessViewModel, with the
 * fragment's image loader for the avatar.
 */
package app.albums

import android.content.Context
import android.view.View
import app.events2.AlbumAccess
import app.textfield.HighlightTextBinding
import ui.binding.ClickSource
import app.image.ImageViewBinding
import love.magicmirror.R

internal class AlbumAccessItemFactory(private val fragment: AlbumAccessFragment, private val context: Context) : Function2<View, AlbumAccess, Any> {

    override operator fun invoke(view: View, access: AlbumAccess): Any {

        // The ic_accept view becomes sentButton and ic_deny becomes receivedButton; the view model
        // shows each only when it has a call for it.
        return AlbumAccessViewModel(
                fragment.viewModel,
                access,
                title = ImageViewBinding(view.findViewById(R.id.image), fragment.framework.imageLoader, true),
                message = HighlightTextBinding(view.findViewById(R.id.description), AccentSpanProvider(context)),
                sentButton = ClickSource(view.findViewById(R.id.ic_accept)),
                receivedButton = ClickSource(view.findViewById(R.id.ic_deny))
        )
    }

}
