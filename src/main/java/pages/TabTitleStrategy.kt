package pages

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * Names each tab of a pager after the title of its page in pages.
 */
class TabTitleStrategy(private val pages: TabbedPages<*>) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // position indexes the pages in tab order; one past the list throws.
        tab.text = pages.titleAt(position)
    }
}
