/*
 * Runs the main tabbed screen, where a bottom navigation bar picks one of four tabs: browse,
 * interactions, chat or profile. Each tab is shown as a fragment with the back stack cleared. All
 * tab setup lives in onLoggedIn, which is handed to a SessionCheckAction posted to the main
 * executor. currentTarget is the shared state: showTab sets it, syncBottomMenu reads it, and
 * onSaveInstanceState stores it. Other screens can open or redirect this one through buildIntent,
 * whose extras both onCreate and onNewIntent read.
 */
package app.screen.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.components.ui.ActionBarComponent
import app.badge.BadgeValueHolder
import base.CallHost
import com.google.android.material.bottomnavigation.BottomNavigationView
import chat.dashboard.ChatDashboardFragment
import app.events2.Direction
import app.hint.HintManager
import app.hint.HintManager.HintManagerOwner
import love.magicmirror.R
import app.eventflags.BottomNavListener
import app.eventflags.EventFlagsController
import app.eventflags.LocationPermissionRequester
import app.notifications.NotificationsFragment
import app.ui.pages.PagesFragment
import app.ui.pages.PagesFragment.Page.LikesBothPage
import app.ui.pages.PagesFragment.Page.LikesReceivedPage
import app.ui.pages.PagesFragment.Page.LikesSentPage
import app.ui.pages.PagesFragment.Page.VisitedPage
import app.ui.pages.PagesFragment.Page.VisitorsPage
import app.profile.ProfileFragment
import app.session.FrameworkHolder
import app.session.SessionCheckAction
import app.update.UpdateDialogFragment
import app.userlist2.UserListFragment2 as UserListFragment

class MainActivity : CallHost(R.layout.activity_main), HintManagerOwner {

    /**
     * Created once per activity instance and returned by getManager to satisfy HintManagerOwner.
     */
    private val manager: HintManager = HintManager(this, appComponents)

    override fun getManager() = manager

    lateinit var bottomMenu: BottomNavigationView

    /**
     * The shown tab, from 1 to 4. The value 0 means no tab has been shown yet, so the first
     * showTab call always passes its same-tab check.
     */
    var currentTarget: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        components.install(ActionBarComponent(this, titleResId = R.string.app_name, showUpButton = false))
        if (savedInstanceState == null) {
            NotificationsFragment.register(this, true)
        }
        bottomMenu = findViewById(R.id.bottom_navigation)
        bottomMenu.inflateMenu(R.menu.bottom_navigation)


        // This runs later through the executor, not inside onCreate, so the isDestroyed guard
        // skips all setup if the activity is gone by then.
        val onLoggedIn: () -> Unit = {
            if (!this.isDestroyed) {
                // Saved state wins over the launching intent so rotation keeps the tab the user
                // chose; a saved 0 (no tab shown yet) counts as none, and both fall back to 1
                // (browse).
                val target = savedInstanceState?.getInt(KEY_TARGET, 0)?.takeIf { it != 0 } ?: this.intent.getIntExtra(KEY_TARGET, 1)
                // The update dialog is offered only on a fresh start, not after rotation or other
                // recreation.
                if (savedInstanceState == null) {
                    UpdateDialogFragment.show(this)
                }
                // A missing or 0 subtarget becomes null, so showTab picks its default page.
                val subtarget = this.intent.getIntExtra("subtarget", 0).let { if (it == 0) null else it }
                val direction = this.intent.getSerializableExtra("direction") as? Direction
                showTab(target, subtarget, direction)
                this.syncBottomMenu()

                // Each badge is bound to one bottom menu item, and all three go to
                // EventFlagsController.
                val interactionsBadge = BadgeValueHolder(bottomMenu, R.id.action_interactions, true, R.color.badge_counter_bg, R.color.badge_counter_text)
                val chatBadge = BadgeValueHolder(bottomMenu, R.id.action_chat, true, R.color.badge_counter_bg, R.color.badge_counter_text)
                val profileBadge = BadgeValueHolder(bottomMenu, R.id.action_profile, true, R.color.badge_counter_bg, R.color.badge_counter_text)

                callbacks.add(EventFlagsController(appComponents, chatBadge = chatBadge, interactionsBadge = interactionsBadge, profileBadge = profileBadge))
                // Both result callbacks are empty, so nothing here reacts to the outcome of the
                // location request.
                appComponents.locationApi.requestLocation(LocationPermissionRequester(this), {}, {})
            }
        }
        val framework = FrameworkHolder(appComponents)
        // FrameworkHolder supplies the main executor and is also passed to the session check.
        framework.framework.executors.main().execute(SessionCheckAction(this, onLoggedIn, framework))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent without a target extra leaves the current tab and bottom menu untouched.
        if (intent.hasExtra(KEY_TARGET)) {
            val target = intent.getIntExtra(KEY_TARGET, 1)
            val subtarget = intent.getIntExtra("subtarget", 0).let { if (it == 0) null else it }
            val direction = intent.getSerializableExtra("direction") as? Direction
            showTab(target, subtarget, direction)
            syncBottomMenu()
        }
    }

    fun showTab(target: Int, subtarget: Int? = null, direction: Direction? = null) {
        // Selecting the tab that is already shown does nothing, so the fragment is not rebuilt. A
        // new subtarget or direction for the interactions tab is ignored while that tab is
        // showing.
        if (target == currentTarget) {
            return
        }

        currentTarget = target
        when (target) {
            // browse
            1 ->
                showFragment(UserListFragment(), clearBackStack = true)
            // interactions
            2 -> {
                val fragment = PagesFragment()
                fragment.setArgs(
                    when (subtarget) {
                        // Example: subtarget 1 with no direction falls back to Received and shows
                        // VisitorsPage. Subtarget 1 with Both also shows VisitorsPage.
                        1 -> when (direction ?: Direction.Received) {
                            Direction.Sent -> VisitedPage
                            Direction.Received -> VisitorsPage
                            Direction.Both -> VisitorsPage
                        }
                        // Example: subtarget 2 with Sent shows LikesSentPage, and with Both shows
                        // LikesBothPage.
                        2 -> when (direction ?: Direction.Received) {
                            Direction.Sent -> LikesSentPage
                            Direction.Received -> LikesReceivedPage
                            Direction.Both -> LikesBothPage
                        }
                        else -> VisitorsPage
                    }
                )
                showFragment(fragment, clearBackStack = true)
            }
            // chat
            3 ->
                showFragment(ChatDashboardFragment(), clearBackStack = true)
            // profile
            4 ->
                showFragment(ProfileFragment(), clearBackStack = true)
            else -> throw IllegalStateException()
        }
    }

    fun syncBottomMenu() {
        // The listener is removed while the selection is set in code, so BottomNavListener does
        // not receive this selection. It is put back afterwards.
        this.bottomMenu.setOnItemSelectedListener(null)
        // This needs a tab to have been shown first, since a currentTarget of 0 throws here.
        val itemId = when (currentTarget) {
            1 -> R.id.action_browse
            2 -> R.id.action_interactions
            3 -> R.id.action_chat
            4 -> R.id.action_profile
            else -> throw IllegalStateException()
        }

        this.bottomMenu.selectedItemId = itemId
        this.bottomMenu.setOnItemSelectedListener(BottomNavListener(this))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onLoggedIn reads this back to restore the chosen tab after recreation.
        outState.putInt(KEY_TARGET, currentTarget)
    }

    companion object {
        private const val KEY_TARGET = "target"

        /**
         * Plain launch with no extras, which opens the browse tab unless saved state holds another
         * one.
         */
        fun createIntent(context: Context): Intent = buildIntent(context)

        /**
         * Target, subtarget and direction are written to the intent when given.
         */
        fun buildIntent(context: Context, target: Int? = null, subtarget: Int? = null, direction: Direction? = null) =
            Intent(context, MainActivity::class.java).also {
                // A null target adds no extra, so onCreate falls back to tab 1 and onNewIntent
                // keeps the current tab.
                target?.let { value ->
                    it.putExtra(KEY_TARGET, value)
                }
                subtarget?.let { value ->
                    it.putExtra("subtarget", value)
                }
                direction?.let { value ->
                    it.putExtra("direction", value)
                }
            }
    }
}
