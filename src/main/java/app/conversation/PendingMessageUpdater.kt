/*
 * Offers a message to a chat summary. If the summary's last message is at least as old, the
 * message replaces it, newMessages becomes 0 and isNew false. A null summary, or one with no last
 * message, is returned unchanged.
 */
package app.conversation

import app.events2.ChatSummary
import app.events2.Event.ChatMessageEvent

class PendingMessageUpdater(val message: ChatMessageEvent) :
    Function1<ChatSummary?, ChatSummary?> {
    override fun invoke(current: ChatSummary?): ChatSummary? {
        var shouldUpdate = false
        if (current != null && current.lastMessage != null) {
            // Equal times count as newer: a last message at 100 is replaced by a message also at
            // 100.
            if (current.lastMessage!!.time <= message.time) {
                shouldUpdate = true
            }
        }
        return if (shouldUpdate) current?.copy(lastMessage = message, newMessages = 0, isNew = false) else current
    }
}
