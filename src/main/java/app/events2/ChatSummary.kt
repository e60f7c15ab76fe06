package app.events2

import app.profile3.SimpleUser
import java.io.Serializable

/**
 * Serializable for Bundle use; chatId and lastMessage are null when absent.
 */
data class ChatSummary(val user : SimpleUser, val chatId : String? = null, @JvmField val lastMessage : Event.ChatMessageEvent?, val newMessages : Int, val isNew : Boolean) : Serializable {
    /**
     * The key the chat list tells chats apart by: the other user's id.
     */
    val selectionKey: Int get() = user.userId
}
