/*
 * Opens a chat with the user whose id arrives in the launching intent or a later one. An intent
 * without a usable id logs an error and ends the activity. Notification registration happens only
 * on a fresh start.
 */
package app.screen.chat.conversation

import android.content.Intent
import android.os.Bundle
import app.components.ui.ActionBarComponent
import base.CallHost
import chat.ChatFragment
import love.magicmirror.R
import app.notifications.NotificationsFragment

class ChatActivity : CallHost(R.layout.activity_actionbar_fixed) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        components.install(ActionBarComponent(this))
        if (savedInstanceState == null) {
            handleIntent(intent)
            NotificationsFragment.register(this, true)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    fun handleIntent(intent: Intent?) {
        val userId = intent?.getIntExtra("user_id", 0)
        // getIntExtra returns the default 0 when the extra is absent, so a missing id and an id of
        // 0 are treated alike; null comes only from a null intent.
        if (userId == null || userId == 0) {
            logger.e("No user id has been set.")
            finish()
            return
        }

        showFragment(ChatFragment().apply { setArgs(userId) })
    }
}
