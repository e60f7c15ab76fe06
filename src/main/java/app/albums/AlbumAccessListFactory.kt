/*
 * Builds the contents of one tab page: it picks the access store for the tab, pages it through an
 * item adapter into a vertical RecyclerView, and drives loading with a RepositoryLoader that
 * reports through the swipe-to-refresh view and a loading overlay. The returned
 * AlbumAccessItemsViewModel turns item selections into profile navigation.
 */
package app.albums

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import adapter.ItemAdapter
import app.grid.RowSpacing
import app.ui.SwipeRefreshHelper
import app.ui2.LoadingOverlay
import app.ui2.ViewVisibility
import app.visibility.AnimationControl
import holders.LayoutHolderFactory
import pages.PagedSource
import love.magicmirror.R
import paging.RepositoryLoader

internal class AlbumAccessListFactory(private val fragment: AlbumAccessFragment) : Function2<View, Titled, Any> {

    override operator fun invoke(layout: View, data: Titled): Any {

        //We need to decide which album list we are going to pull from.
        val list = when (data) {
            is Titled.TitledAlbum -> fragment.viewModel.settings.albums.albumStore(data.album.id)
            is Titled.PlainTitle -> fragment.viewModel.settings.albums.allAlbums()
        }

        //The access list loader
        val loader = PagedSource(AlbumAccessIdSelector, source = list)
        // Rows are inflated from album_access_item and bound by AlbumAccessItemFactory with this
        // page's context.
        val adapter = ItemAdapter(loader, LayoutHolderFactory(layout = R.layout.album_access_item, model = AlbumAccessItemFactory(fragment, layout.context)), null)

        val recyclerView = layout.findViewById<RecyclerView>(R.id.list).apply {
            setAdapter(adapter)
            setLayoutManager(LinearLayoutManager(layout.context, RecyclerView.VERTICAL, false))
            addItemDecoration(RowSpacing(layout.context, R.dimen.user_item_small_list_spacing))
        }

        // The same list store feeds both the paged adapter and this loader; the overlay is handed
        // the RecyclerView paired with View.GONE.
        val repository = RepositoryLoader(list,
            SwipeRefreshHelper(layout.findViewById<SwipeRefreshLayout>(R.id.refresh), true),
            LoadingOverlay(
                layout.findViewById<View>(R.id.loading) as AnimationControl,
                listOf(ViewVisibility(recyclerView, View.GONE))
            )
        )

        // Registered on the fragment's view lifecycle, so each page's loader is destroyed together
        // with the view that created it.
        fragment.runOnViewDestroy(repository::destroy)

        //Return the View Model to bind the views to the list.
        return AlbumAccessItemsViewModel(
                fragment.viewModel,
                itemClick = adapter.selectionHelper
        )
    }

}
