/*
 * Implements the editor callbacks for one chat: sending text and image messages, deleting
 * messages, reporting typing and reloading the chat. Both send paths go through sendMessage, which
 * puts a locally built event with status Created into the message cache, then submits the API
 * call. On success that placeholder is replaced by the server's event, and on error it is marked
 * Error. chatState holds the user observed for chatId and is stamped on every outgoing event,
 * while typing and lastTypingTime throttle typing reports.
 */
package chat

import android.os.SystemClock
import app.analytics.Analytics
import app.call2.ApiCall
import app.di.AppComponents
import app.events2.Direction
import app.events2.Event.ChatMessageEvent
import app.events2.Event.ChatMessageEvent.MessageContent
import app.events2.Event.ChatMessageEvent.MessageContent.ImageContent
import app.events2.Event.ChatMessageEvent.MessageContent.TextContent
import app.events2.Event.ChatMessageEvent.MessageStatus as Status
import app.host.Bridge
import app.media.Image
import app.profile3.SimpleUser
import core.model.error.ApiError
import java.io.File

class ChatPresenter(
    private val framework: AppComponents,
    private val chatId: Int
) : Bridge.ItemApi.Editor {
    private val chatRepo = framework.api.chat()
    private val messageCache = framework.data.chatMessages(chatId).getValueHolder()
    private val messenger = Analytics(framework).ChatScreen(chatId)

    /**
     * Starts as SimpleUser(chatId) until the observer delivers a user, and each sent event copies
     * whatever value it holds at send time.
     */
    private var chatState = SimpleUser(chatId)
    private var lastTypingTime = SystemClock.uptimeMillis()
    private var typing = false

    init {
        // A null user is ignored, so chatState keeps its last value.
        framework.data.users().observe(chatId).refresh {
            if (it != null) {
                chatState = SimpleUser.fromUser(it)
            }
        }
    }

    private fun sendMessage(
        content: MessageContent,
        replyTo: ChatMessageEvent?,
        call: ApiCall<ChatMessageEvent, ApiError>,
        events: Analytics.PlainEvents
    ) {
        // This id exists only on the client and is the key used later to remove or update the
        // placeholder.
        val sentId = IdFactory.create("chat-message-", System.currentTimeMillis())
        val sentEvent = ChatMessageEvent(
            id = sentId,
            user = chatState,
            direction = Direction.Sent,
            content = content,
            status = Status.Created,
            time = System.currentTimeMillis(),
            null,
            replyTo = replyTo
        )
        // The placeholder is added before the call is submitted, so the message appears before the
        // server answers.
        messageCache.addValue(sentEvent, null)

        call.onSuccess {
            // On success the local placeholder is dropped by its generated id, and the server's
            // event is handed to addValue.
            messageCache.removeEntry(sentId)
            messageCache.addValue(it, null)
            events.success()
        }
            .onError {
                // The entry is replaced with a copy of the original sentEvent, so status Error is
                // its only change.
                messageCache.updateEntry(sentId, { sentEvent.copy(status = Status.Error) })
                events.error(it)
            }
            .submit(null)
    }

    /**
     * Removes the cache entry only after the server confirms the delete. An error is swallowed and
     * leaves the entry in place.
     */
    override fun putString(messageId: String) {
        chatRepo.deleteMessage(messageId)
            .onSuccess { messageCache.removeEntry(messageId) }
            .onError { }
            .execute()
    }

    override fun putTriple(text: String, replyId: String?, extra: String?) {
        val sendText = { replyTo: ChatMessageEvent? ->
            sendMessage(
                TextContent(text),
                replyTo,
                chatRepo.sendText(chatId, text, replyId, extra),
                messenger.sendTextEvents
            )
        }

        // With a reply id, the send runs inside withEntry so the cached event being answered
        // becomes replyTo, while the raw replyId still goes to the server.
        if (replyId != null)
            messageCache.withEntry(replyId, sendText)
        else
            sendText(null)
    }

    override fun putFile(file: File, replyId: String?) {
        val sendFile = { replyTo: ChatMessageEvent? ->
            val sentId = IdFactory.create("image-", System.currentTimeMillis())
            sendMessage(
                ImageContent(Image(sentId, null, "file://${file.absolutePath}")),
                replyTo,
                chatRepo.sendFile(chatId, file, replyId, null),
                messenger.sendImageEvents
            )
                Unit
        }

        if (replyId != null)
            messageCache.withEntry(replyId, sendFile)
        else
            sendFile(null)
    }

    override fun putFlag(isTyping: Boolean) {
        // Sends when the flag changes or when more than 3500 ms have passed since the last send.
        // After a send at 0, repeated true calls at 1000 and 3000 are dropped, and one at 4000
        // goes out.
        if (typing != isTyping || SystemClock.uptimeMillis() > lastTypingTime + 3500) {
            typing = isTyping
            lastTypingTime = SystemClock.uptimeMillis()
            framework.api.chat()
                .setTyping(chatId, isTyping)
                .execute()
        }
    }

    /**
     * Returns the call without executing it, so the caller must run it. On success the whole
     * message cache for this chat is cleared.
     */
    override fun commit(): ApiCall<*, ApiError> {
        return chatRepo.loadChat(chatId)
            .onSuccess {
                messageCache.clear(null)
                messenger.loadEvents.success()
            }
            .onError(messenger.loadEvents::error)
    }
}
