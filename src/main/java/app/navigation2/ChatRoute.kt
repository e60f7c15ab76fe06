/*
 * Opens the chat screen for one user, whose id goes in the "user_id" extra.
 */
package app.navigation2

import android.content.Intent
import app.screen.chat.conversation.ChatActivity

internal class ChatRoute(userId: Int) : Destination.ConfigurableDestination({ context ->
    Intent(context, ChatActivity::class.java).putExtra("user_id", userId)
})
