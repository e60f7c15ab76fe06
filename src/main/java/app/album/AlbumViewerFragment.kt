/*
 * Shows a user's album in a horizontal pager, taking a triple of user id, album id and optional
 * starting photo id as arguments. A PhotoSource keyed by image id feeds an ItemAdapter that builds
 * one PhotoItemModel per page. An AlbumViewModel fills the source's photo holder from the user
 * store and tells the pager which page to open.
 */
package app.album

import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.media.Image
import app.ui.base.BaseFragment
import adapter.factory.ItemViewFactory
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda
import love.magicmirror.R
import source.ItemComparison as ItemMapper
import source.PhotoSource
import app.image.ImageViewBinding
import adapter.ItemAdapter

open class AlbumViewerFragment: BaseFragment<Triple<Int, String, String?>>(R.layout.photo_album_viewer) {

    /**
     * Gives each image its id, which the source uses as the item key.
     */
    object PhotoIdSelector: Lambda<String>(1), Function1<Image, String> {
        override fun invoke(p0: Image) = p0.id
    }

    /**
     * Jumps the pager to a page index without animation; AlbumViewModel calls it with the starting
     * photo's position.
     */
    class PagerPageListener(private val pager: ViewPager2): Lambda<Unit>(1), Function1<Int, Unit> {
        override fun invoke(p1: Int) {
            pager.setCurrentItem(p1, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val info = args
        val pager = view.findViewById<ViewPager2>(R.id.photo_list)
        // Created before both the adapter and the view model so they share one photo holder.
        val source = PhotoSource(PhotoIdSelector::invoke, ItemMapper)
        pager.adapter = ItemAdapter(
                source = source,
                factory = ItemViewFactory(layoutId = R.layout.photo_album_viewer_item) { layout, image: Image ->
                    PhotoItemModel(
                            interactor = viewModel,
                            photo = image,
                            userId = info.first,
                            caption = ImageViewBinding(layout.findViewById(R.id.photo), framework.imageLoader))
                },
                null)
        // Registered as a destroyable so its user-store subscription ends with the fragment.
        addDestroyable(AlbumViewModel(
                interactor = viewModel,
                userId = info.first,
                initialPhotoId = info.third,
                albumId = info.second,
                onPhotoSelected = PagerPageListener(pager),
                photoList = source.photos))
    }
}
