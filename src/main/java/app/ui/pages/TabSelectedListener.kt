/*
 * Retitles the screen with the selected tab's text, falling back to the app_name string when the
 * tab or its text is null.
 */
package app.ui.pages

import com.google.android.material.tabs.TabLayout
import io.agora.rtc.R

class TabSelectedListener(
    private val titleUpdater: TitleUpdater,
    private val tabLayout: TabLayout,
) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        titleUpdater.update(tab?.text?.toString() ?: tabLayout.context.getString(R.string.app_name))
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    override fun onTabUnselected(tab: TabLayout.Tab?) {}
}
