/*
 * Folds an incoming chat message into a chat summary, creating one when none exists.
 */
package app.profile.request

import app.events2.ChatSummary
import app.events2.Event

internal class EntryRequestFactory(
    private val request: Event.ChatMessageEvent
) : (ChatSummary?) -> ChatSummary {

    override fun invoke(summary: ChatSummary?): ChatSummary {
        // An existing summary keeps its other fields and gains one message; with null, the count
        // starts at 1 and isNew is false.
        return summary?.copy(
            user = request.user,
            lastMessage = request,
            newMessages = summary.newMessages.inc()
        ) ?: ChatSummary(
            user = request.user,
            lastMessage = request,
            newMessages = 1,
            isNew = false
        )
    }
}
