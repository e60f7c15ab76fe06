package app.conversation

import app.events2.Event.ChatMessageEvent

// Once the read receipt is accepted, marks the cached message as read
class ReadReceiptSender(val owner: ChatViewModel, val message: ChatMessageEvent) :
    Function1<Any?, Unit> {
    /**
     * Updates the cached entry by id, then moves the read mark to this message's time so older
     * messages are not reported again.
     */
    override fun invoke(t: Any?) {
        owner.messageCache.valueHolder.updateEntry(
            message.id,
            { MarkAsReadMapper(it) ?: it }
        )
        owner.lastReadTime = message.time
    }
}
