/*
 * Returns a copy of the message with status Read; a null message gives null.
 */
package app.conversation

import app.events2.Event.ChatMessageEvent

object MarkAsReadMapper : Function1<ChatMessageEvent?, ChatMessageEvent?> {
    override fun invoke(content: ChatMessageEvent?): ChatMessageEvent? {
        return content?.copy(status = ChatMessageEvent.MessageStatus.Read)
    }
}
