/*
 * Builds the binding for one chat list row. A message item gets a MessageBinding built from
 * whichever views the layout contains, filled from the message, its content and its reply, with
 * click handlers wired. A time separator gets a MessageTimeFormatter, and any other item gets
 * null. Every handler that wrap returns is added to the binding's destroy actions, so it is
 * released together with the binding.
 */
package app.conversation

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.chat.ChatItem
import chat.ChatFragment
import app.chat.CopyMessageAction
import app.chat.LongClickAction
import app.chat.MessageViewModel as MessageBinding
import app.chat.MessageStatusBinder
import app.chat.MessageTimeFormatter
import app.chat.NoOpAction
import app.chat.SendTextAction
import app.events2.Direction
import app.events2.Event.ChatMessageEvent
import app.events2.Event.ChatMessageEvent.MessageContent
import app.image.ImageViewBinding
import app.textfield.TextViewBinding
import ui.binding.ClickSource
import ui.binding.LongClickSource
import app.ui.fragment.DestroyableActions
import app.ui2.ViewVisibility
import love.magicmirror.R

class MessageItemBinder(val fragment: ChatFragment) :
    Function2<View, ChatItem, DestroyableActions?> {
    override fun invoke(view: View, item: ChatItem): DestroyableActions? {
        val bridge = fragment.bridge
        val imageLoader = bridge.framework.imageLoader
        if (item is ChatItem.MessageItem) {
            // Each view is optional: a binding is only created when the layout contains it
            val messageBinding = MessageBinding(
                bridge,
                view.findViewById<ImageView>(R.id.avatar)?.let {
                    // INVISIBLE hides the avatar but keeps its space in the layout, so rows
                    // without an avatar stay aligned.
                    ImageViewBinding(it, imageLoader, true, hiddenVisibility = View.INVISIBLE)
                },
                view.findViewById<ImageView>(R.id.avatar)?.let { ClickSource(it) },
                view.findViewById<TextView>(R.id.text)?.let { TextViewBinding(it) },
                view.findViewById<ImageView>(R.id.image)?.let {
                    ImageViewBinding(
                        it,
                        imageLoader,
                        cornerRadius = view.resources.getDimensionPixelSize(R.dimen.chat_message_background_radius)
                    )
                },
                view.findViewById<ImageView>(R.id.image)?.let { ClickSource(it) },
                when (item.message.content) {
                    is MessageContent.TextContent -> LongClickSource(view.findViewById<View>(R.id.text))
                    is MessageContent.ImageContent -> LongClickSource(view.findViewById<View>(R.id.image))
                    else -> null
                },
                view.findViewById<View>(R.id.original)?.let { ClickSource(it) },
                view.findViewById<TextView>(R.id.original_sender)?.let { TextViewBinding(it) },
                view.findViewById<TextView>(R.id.original_text)?.let { TextViewBinding(it) },
                view.findViewById<ImageView>(R.id.original_image)?.let {
                    ImageViewBinding(
                        it,
                        imageLoader,
                        cornerRadius = view.resources.getDimensionPixelSize(R.dimen.chat_message_background_radius)
                    )
                },
                view.findViewById<View>(R.id.original_image)?.let { ClickSource(it) },
                view.findViewById<ImageView>(R.id.status)?.let { MessageStatusBinder(it) },
                view.findViewById<View>(R.id.top_corner)?.let { ViewVisibility(it, View.INVISIBLE) },
                view.findViewById<View>(R.id.bottom_corner)?.let { ViewVisibility(it, View.INVISIBLE) },
                fragment.messageState
            )
            messageBinding.actionMenu = item
            // statusVisibility is shown on every item except one marked first, and retryVisibility
            // below is shown on every item except one marked last.
            var topCorner = messageBinding.statusVisibility
            if (topCorner != null) {
                topCorner.visible = !item.first
            }
            topCorner = messageBinding.retryVisibility
            if (topCorner != null) {
                topCorner.visible = !item.last
            }
            // A user is bound only for the last item of a received run; every other row binds
            // null.
            if (item is ChatItem.ReceivedItem && item.last) {
                messageBinding.bindMessage(item.message.user)
            } else {
                messageBinding.bindMessage(null)
            }
            val message = item.message
            // statusText names the quoted message's sender: null without a reply, the sender's
            // display name for a received reply, and the localized self label otherwise.
            val replyValue = messageBinding.statusText
            if (replyValue != null) {
                val replyMessage = message?.replyTo
                replyValue.value = (
                    if (replyMessage == null) null
                    else if (replyMessage.direction == Direction.Received) replyMessage.user.displayName?.value
                    else messageBinding.interactor.downloads.getString(R.string.chat_reply_self)
                )
            }
            // Text content fills subtitleText and image content puts its thumbnail in bodyText.
            // Each view is visible only for its own kind, so other content shows neither.
            val content = item.message?.content
            val textContent = content as? MessageContent.TextContent
            var titleText = messageBinding.subtitleText
            if (titleText != null) {
                titleText.value = textContent?.text
            }
            titleText = messageBinding.subtitleText
            if (titleText != null) {
                titleText.visible = textContent != null
            }
            val imageContent = content as? MessageContent.ImageContent
            titleText = messageBinding.bodyText
            if (titleText != null) {
                titleText.value = imageContent?.image?.thumbnail
            }
            titleText = messageBinding.bodyText
            if (titleText != null) {
                titleText.visible = imageContent != null
            }
            // The copy action is attached to the body click only for image content; a null result
            // from wrap registers nothing.
            if (imageContent != null) {
                val bodyClickHandler = messageBinding.bodyClickHandler
                if (bodyClickHandler != null) {
                    bodyClickHandler.wrap(
                        CopyMessageAction(
                            imageContent,
                            messageBinding
                        )
                    )?.let { messageBinding.addOnDestroyAction(it) }
                }
            }
            // The quoted message's text goes to errorText and its image thumbnail to senderText,
            // each visible only when present.
            val replyTo = item.message?.replyTo
            if (replyTo != null) {
                val reply = replyTo.content
                val replyText = (reply as? MessageContent.TextContent)?.text
                val replyImage = (reply as? MessageContent.ImageContent)?.image
                titleText = messageBinding.errorText
                if (titleText != null) {
                    titleText.value = replyText
                }
                titleText = messageBinding.errorText
                if (titleText != null) {
                    titleText.visible = replyText != null
                }
                titleText = messageBinding.senderText
                if (titleText != null) {
                    titleText.value = replyImage?.thumbnail
                }
                titleText = messageBinding.senderText
                if (titleText != null) {
                    titleText.visible = replyImage != null
                }
                // The retry handler is wired only when the quoted image carries moderation,
                // sending that value's string form through SendTextAction.
                if (replyImage != null) {
                    val moderation = replyImage.moderation
                    if (moderation != null) {
                        val retryHandler = messageBinding.retryHandler
                        if (retryHandler != null) {
                            retryHandler.wrap(
                                SendTextAction(
                                    messageBinding,
                                    moderation.toString()
                                )
                            )?.let { messageBinding.addOnDestroyAction(it) }
                        }
                    }
                }
            }
            val statusValue = messageBinding.statusValue
            if (statusValue != null) {
                // A missing message shows the Created status.
                statusValue.value = item.message?.status ?: ChatMessageEvent.MessageStatus.Created
            }
            // The model takes the message's long click in its copy slot and the quote's click in
            // its delete slot: a long press selects the message, a click on the quote does nothing.
            val copyHandler = messageBinding.deleteHandler
            if (copyHandler != null) {
                copyHandler.wrap(NoOpAction()::invoke)?.let { messageBinding.addOnDestroyAction(it) }
            }
            val deleteHandler = messageBinding.copyHandler
            if (deleteHandler != null) {
                deleteHandler.wrap(LongClickAction(messageBinding)::invoke)
                    ?.let { messageBinding.addOnDestroyAction(it) }
            }
            return messageBinding
        } else if (item !is ChatItem.TimeSeparatorItem) {
            return null
        } else {
            // This assumes a separator layout contains the R.id.time view.
            return MessageTimeFormatter(bridge, item, TextViewBinding(view.findViewById<TextView>(R.id.time)))
        }
    }
}
