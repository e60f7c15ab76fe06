/*
 * Shows a user's photo albums as a stack of views, one per album id, each with a grid of photo
 * thumbnails. The fragment argument is the user id. AlbumDetailsModel feeds the title and the list
 * of album ids. For each id, the ItemsBinder inflates an album layout and wires an adapter and a
 * grid to it. The lambda then hands back an AlbumPhotosModel that fills in that album's name and
 * photos. The details model is registered with addDestroyable so its listener ends with the
 * fragment.
 */
package photogallery

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapter.ItemAdapter
import adapter.ItemsBinder
import app.ui.base.BaseFragment
import binder.ItemBinder
import app.grid.GridSetup
import app.image.ImageViewBinding
import love.magicmirror.R
import app.media.Image
import source.ItemComparison
import source.ItemSource
import text.TextHolder
import app.textfield.TextViewBinding

open class PhotoGalleryFragment : BaseFragment<Int>(R.layout.photo_gallery_fragment) {

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        val layout = view.findViewById<View>(R.id.layout) as ViewGroup
        // The argument must be a Number, or the cast throws; its int value is the user id.
        val userId = (args as Number).toInt()
        addDestroyable(AlbumDetailsModel(
            interactor = viewModel,
            userId = userId,
            albumTitle = TextHolder(requireContext(), 1),
            albumIds = ItemsBinder(layout, R.layout.photo_gallery_album, { view: View, albumId: String ->
                val photos = ItemSource(fun Image.() = id, ItemComparison)
                val adapter = ItemAdapter(
                    source = photos,
                    factory = ItemBinder(
                        layout = R.layout.photo_gallery_item,
                        view = { layout: View, image: Image ->
                            PhotoItemBinder(
                                image = image,
                                binding = ImageViewBinding(
                                    imageView = layout.findViewById<ImageView>(R.id.photo),
                                    imageLoader = framework.imageLoader,
                                    cornerRadius = layout.resources.getDimensionPixelSize(
                                        R.dimen.photo_gallery_photo_corner_radius
                                    )
                                )
                            )
                        }
                    )
                )
                (view.findViewById<View>(R.id.photo_list) as RecyclerView).apply {
                    this.adapter = adapter
                    GridSetup(
                        this,
                        minItemSize = R.dimen.photo_gallery_min_photo_size,
                        spacing = R.dimen.photo_gallery_photo_spacing
                    ).attach(null)
                }
                // This model writes into photos.values, which backs the adapter, and observes the
                // adapter's selection helper for clicks.
                AlbumPhotosModel(
                    interactor = viewModel,
                    userId = userId,
                    albumId = albumId,
                    albumName = TextViewBinding(view.findViewById<TextView>(R.id.title)),
                    photos = photos.values,
                    itemClick = adapter.selectionHelper
                )
            }, null)
        ))
    }

}
