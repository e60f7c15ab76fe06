/*
 * Fills every binding of one chat row once, at construction, from a ChatSummary: avatar, new-chat
 * indicator, name, a message preview, relative time, and a single unread flag shared by the three
 * style holders. Nothing is updated afterwards, so a changed summary needs a new instance.
 */
package chat.dashboard

import app.binding.ValueHolder
import app.events2.ChatSummary
import app.events2.Direction
import app.events2.Event.ChatMessageEvent.MessageContent.ImageContent
import app.events2.Event.ChatMessageEvent.MessageContent.TextContent
import app.ui.fragment.DestroyableActions
import app.host.Bridge
import love.magicmirror.R
import app.visibility.ProfileSection
import app.ui.widget2.RelativeTimeFormatter

class ChatItemState(
    private val interactor: Bridge,
    chat: ChatSummary,
    image: ValueHolder<String?>,
    profile: ProfileSection,
    name: ValueHolder<String?>,
    nameStyle: ValueHolder<Boolean>,
    text: ValueHolder<String?>,
    textStyle: ValueHolder<Boolean>,
    time: ValueHolder<String?>,
    timeStyle: ValueHolder<Boolean>
) : DestroyableActions() {

    init {
        image.value = chat.user.avatar
        profile.visible = chat.isNew
        name.value = chat.user.displayName?.value
        val message = chat.lastMessage
        val content = message?.content
        val newMessages = chat.newMessages
        // With more than one new message the preview is a count, e.g. newMessages = 3 formats the
        // string with 3; with 0 or 1 it falls through to a preview of the last message.
        text.value = if (newMessages > 1) {
            interactor.getString(R.string.chat_dashboard_new_messages).format(newMessages)
        } else {
            when (content) {
                is TextContent -> content.text
                is ImageContent -> {
                    // Non-null here, because content comes from message?.content and can only be
                    // ImageContent when there is a message.
                    if (message!!.direction == Direction.Sent) {
                        interactor.getString(R.string.chat_dashboard_image_message_sent)
                    } else {
                        // A received image names its sender, using an empty string when the sender
                        // has no display name.
                        interactor.getString(R.string.chat_dashboard_image_message_received).format(
                            message.user.displayName?.value ?: ""
                        )
                    }
                }
                else -> null
            }
        }
        // Left null when the chat has no last message.
        time.value = message?.let { RelativeTimeFormatter(interactor).formatTimeAgo(it.time) }
        // Unread if the chat is new or has any new messages, e.g. isNew false with newMessages 1
        // still gives bold styles while the preview shows the message text.
        val unread = chat.isNew || newMessages != 0
        nameStyle.value = unread
        textStyle.value = unread
        timeStyle.value = unread
    }
}
