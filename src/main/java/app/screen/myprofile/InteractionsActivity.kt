/*
 * Shows either the blocked users list or the album access requests, chosen by the target extra of
 * the launching intent or a later one. Any other target, including a missing one, is logged and
 * the activity finishes. The action bar component is kept in a field so each branch can set its
 * own title. Back presses always go to the navigator.
 */
package app.screen.myprofile

import app.albums.AlbumAccessFragment
import android.content.Intent
import android.os.Bundle
import app.components.ui.ActionBarComponent
import base.CallHost
import app.blockedusers.BlockedUsersFragment
import love.magicmirror.R
import app.notifications.NotificationsFragment
import app.analytics.Analytics

class InteractionsActivity : CallHost(R.layout.activity_list_pager) {

    val actionBar = ActionBarComponent(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        components.install(actionBar)
        // Notification registration and the first intent are handled only on a fresh start. Later
        // intents arrive through onNewIntent.
        if (savedInstanceState == null) {
            NotificationsFragment.register(this, true)
            handleIntent(intent)
        }
    }

    override fun handleBack(): Boolean {
        navigator.goBack()
        // Returning true reports the back press as consumed in every case.
        return true
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    fun handleIntent(intent: Intent?) {
        // A missing extra gives 0 and a null intent gives null. Both fall through to the else
        // branch.
        when (val target = intent?.getIntExtra("target", 0)) {
            // blocked users
            4 -> {
                actionBar.titleState.value = getString(R.string.blocks_title)
                showFragment(BlockedUsersFragment())
            }
            // album access requests
            3 -> {
                val analytics = Analytics(appComponents)
                val category = analytics.framework.tracker.withParams("album_requests", emptyMap())
                val open = analytics.SimpleEvent(category, "open")
                analytics.ParamEvent<Any, Any>(category, "view", "partnerId", "albumId")
                analytics.ParamEvent<Any, Any>(category, "accept", "partnerId", "albumId")
                analytics.ParamEvent<Any, Any>(category, "deny", "partnerId", "albumId")
                analytics.ParamEvent<Any, Any>(category, "revoke", "partnerId", "albumId")
                analytics.ParamEvent<Any, Any>(category, "reset", "partnerId", "albumId")
                // Opening the album requests screen tracks an open event under the album_requests
                // category before the fragment is shown.
                open.track()
                actionBar.titleState.value = getString(R.string.album_access_title)
                showFragment(AlbumAccessFragment())
            }
            else -> {
                logger.e("Invalid target: $target")
                finish()
            }
        }
    }
}
