package app.albums

import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.ui.base.BaseFragment
import adapter.ItemAdapter
import pages.TabTitleStrategy as BottomNavListener
import com.google.android.material.tabs.TabLayoutMediator
import holders.LayoutHolderFactory
import pages.TabTitles
import pages.TabbedPages
import love.magicmirror.R

/**
 * Hosts one tab per private album plus a final tab for sent requests.
 */
open class AlbumAccessFragment : BaseFragment<Any>(R.layout.viewpager) {

    override fun onViewCreated(view: View, state: Bundle?) {

        //Create a control to manage the administration of the tabs.
        val tabs = TabbedPages(AlbumAccessFragmentIdentity, TabTitles)

        //Create the single layout for the tabs.
        //Each of the lists that represents each tab will use the same item layout
        // for each data item from the list.

        val adapter = ItemAdapter(tabs, LayoutHolderFactory(layout = R.layout.refreshable_list, model = AlbumAccessListFactory(this)), null)

        //Create the pages and assign it the adapter.
        val pager = view.findViewById<ViewPager2>(R.id.pager).apply {
            // All tabs share the refreshable_list layout; each page builds its own list.
            setAdapter(adapter)
            // Swiping is disabled, so pages change only through the tabs.
            isUserInputEnabled = false
        }

        //Wire in the tab layout control
        TabLayoutMediator(view.findViewById(R.id.tabs), pager, BottomNavListener(tabs)).attach()

        // Fills tabs.pages from the profile resources and is released with the fragment.
        addDestroyable(AlbumRequestsViewModel(viewModel, tabs.pages))
    }

    companion object {
        /**
         * The first tab is shown initially.
         */
        const val initialPosition = 0
    }
}
