/*
 * Runs as a fragment with no view that adds a notifications item to the host's options menu, whose
 * visibility comes from the Boolean `args`. It hangs a count badge on that item in the activity's
 * toolbar and tapping it navigates to the notifications screen. `show` must set `args` before the
 * fragment is added, because `onCreate` reads them and `onPrepareOptionsMenu` applies them.
 */
package app.notifications

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import app.badge.BadgeValueHolder
import app.ui.base.BaseFragment
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import love.magicmirror.R
import navigation2.Screen
import sync.Binding

class NotificationsFragment : BaseFragment<Boolean>() {

    /**
     * Maps a menu item id to its visibility. It is set in `onCreate` and read each time the menu
     * is prepared.
     */
    private lateinit var enabledMenuItems: Map<Int, Boolean>

    /**
     * What the bell's badge shows.
     */
    private val badgeCount by lazy { UnseenNotificationCount(framework) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // `args` was set by `show` before the transaction, so it is ready here.
        enabledMenuItems = mapOf(R.id.notifications to args)

        if (!enabledMenuItems.isEmpty()) setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.common, menu)

        // If the activity has no view with this toolbar id, no badge is made and nothing is bound.
        activity?.findViewById<Toolbar>(R.id.toolbar)?.let { toolbar ->
            val bg: Int? = R.color.badge_counter_bg
            val fg: Int? = R.color.badge_counter_text
            val badge = BadgeDrawable.create(toolbar.context).apply {
                bg?.let { setBackgroundColor(ResourcesCompat.getColor(toolbar.resources, it, null)) }
                fg?.let { setBadgeTextColor(ResourcesCompat.getColor(toolbar.resources, it, null)) }
            }
            // The badge is attached to the item with this id, which exists because `R.menu.common`
            // was inflated above.
            BadgeUtils.attachBadgeDrawable(badge, toolbar, R.id.notifications)

            val unseenNotificationsField = BadgeValueHolder(badge, false)

            // Binding pushes `badgeCount` into the badge's holder, and the binding is handed to
            // `addDestroyable` along with the fragment's other destroyables.
            addDestroyable(Binding(badgeCount, unseenNotificationsField))
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            if (item.itemId == R.id.notifications) {
                // Returning true after assigning the screen marks the tap as handled, so the
                // superclass never sees it.
                viewModel.navigation.assign(Screen.NOTIFICATIONS)
                true
            } else super.onOptionsItemSelected(item)

    override fun onPrepareOptionsMenu(menu: Menu) {
        enabledMenuItems.forEach { (id, enabled) -> menu.findItem(id).isVisible = enabled }
    }

    companion object {

        val TAG: String = NotificationsFragment::class.java.name

        /**
         * `args` is applied inside `apply` before the transaction. `add` with only a tag places no
         * view, and `commit` runs the add later rather than at once.
         */
        fun show(activity: FragmentActivity, args: Boolean) {
            val fragment = NotificationsFragment().apply {
                this.args = args
            }
            activity.supportFragmentManager.beginTransaction()
                    .add(fragment, TAG)
                    .commit()
        }

        fun register(activity: FragmentActivity, args: Boolean) = show(activity, args)

        fun attach(activity: FragmentActivity, args: Boolean) = show(activity, args)

    }

}
