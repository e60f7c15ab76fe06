package app.language

import app.events2.Event.ChatMessageEvent

/**
 * The order of a chat's messages: oldest first, as the conversation reads.
 */
object LanguageOrder {
    /**
     * Equal times compare as equal; there is no tie-break.
     */
    val comparator: Comparator<ChatMessageEvent> = compareBy { it.time }
}
