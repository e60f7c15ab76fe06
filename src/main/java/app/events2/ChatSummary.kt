package app.events2

import app.profile3.SimpleUser
import java.io.Serializable

/**
 * Serializable for Bundle use; chatId and lastMessage are null when absent.
 */
data class ChatSummary(val user : SimpleUser, val chatId : String? = null, val lastMessage : Event.ChatMessageEvent?, val newMessages : Int, val isNew : Boolean) : Serializable {
}
