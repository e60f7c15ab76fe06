/*
 * Couples a chat input field with its send button, photo picker and a reply/edit header. Text
 * changes, send clicks and picked photos go to a ChatPresenter built for the conversation, and
 * each action is tracked in analytics. The shared replying and editing values drive
 * updateReplyEditState. That method fills the header's title, preview and image. While either
 * value is set, it also keeps one back-press listener, whose returned function is stored in
 * pendingCancel. cancelEditing runs from the cancel click or that back press and clears reply,
 * edit and input together; subscriptions go through addOnDestroyAction so they are released with
 * this object.
 */
package chat2

import android.net.Uri
import app.analytics.Analytics
import app.binding.MutableValue
import app.binding.Refreshable
import app.binding.UpdateWrapper
import app.binding.ValueHolder
import app.host.BaseBridge
import app.host.Bridge
import app.ui.fragment.DestroyableActions
import chat.ChatPresenter
import app.events2.Direction
import app.events2.Event.ChatMessageEvent as ChatMessage
import app.events2.Event.ChatMessageEvent.MessageContent
import java.io.File
import love.magicmirror.R
import ui.binding.ClickSource
import app.binding.BindableText
import app.bindable.IconView
import app.visibility.ProfileSection

class ChatInputPresenter(
    private val interactor: Bridge,
    conversationId: Int,
    private val inputText: MutableValue<String?>,
    private val sendEnabled: ValueHolder<Boolean>,
    sendButton: IconView,
    clickSource: ClickSource,
    photoRequest: Refreshable<Uri?>,
    private val replying: MutableValue<ChatMessage?>,
    private val editing: MutableValue<ChatMessage?>,
    private val header: ProfileSection,
    private val title: ValueHolder<String?>,
    private val preview: ValueHolder<String?>,
    private val imagePreview: BindableText<String?>,
    cancelClick: UpdateWrapper,
    private val backPress: UpdateWrapper,
) : DestroyableActions() {

    private val messageSender: ChatPresenter
    private val chatActions: Analytics.ChatScreen
    /**
     * Holds the function returned by the back-press listen call, and only while a reply or edit is
     * shown; null means no back-press listener is held.
     */
    private var pendingCancel: (() -> Unit)? = null

    init {
        // The interactor must be a BaseBridge, otherwise this cast throws ClassCastException
        // during construction.
        val bridge = interactor as BaseBridge
        messageSender = ChatPresenter(bridge.framework, conversationId)
        chatActions = bridge.services.getAnalytics().ChatScreen(conversationId)
        addOnDestroyAction(inputText.observe(::inputTextChanged))

        addOnDestroyAction(sendButton.listen {
            // A null or blank text such as "  " is not passed on, but the input, reply and edit
            // are still cleared below, so every click resets the composer.
            inputText.value?.let { message ->
                if (!message.isBlank()) {
                    chatActions.typingNotifier.track()
                    // The reply and edit ids are each null when nothing is being replied to or
                    // edited.
                    messageSender.putTriple(message, replying.value?.id, editing.value?.id)
                }
            }
            inputText.value = null
            replying.value = null
            editing.value = null
        })

        clickSource.listen {
            chatActions.photoPicker.track()
            photoRequest.request()
        }
        addOnDestroyAction(photoRequest.observe(::sendImageMessage))

        header.visible = false
        addOnDestroyAction(replying.observe { _ ->
            updateReplyEditState()
        })
        addOnDestroyAction(editing.observe { _ ->
            updateReplyEditState()
        })

        addOnDestroyAction(cancelClick.listen(::cancelEditing))
    }

    private fun inputTextChanged(value: String?) {
        // Passes true for any text of length one or more, including whitespace only; null and ""
        // both give false.
        messageSender.putFlag((value?.length ?: 0) != 0)
    }

    private fun sendImageMessage(uri: Uri?) {
        if (uri != null) {
            interactor.network.uris.readUri(uri)
                .onSuccess { file: File ->
                    chatActions.attachmentPicker.track()
                    messageSender.putFile(file, null)
                }
                .onError { }
                .execute()
        } else {
            chatActions.photoPicker.trackCancelled()
        }
        // This runs on both branches, so picking or cancelling a photo drops any pending reply.
        replying.value = null
    }

    private fun cancelEditing() {
        editing.value = null
        replying.value = null
        inputText.value = null
        sendEnabled.value = false
        // Invoking and then dropping the stored function lets the next reply or edit register a
        // fresh back-press listener.
        pendingCancel?.invoke()
        pendingCancel = null
    }

    private fun updateReplyEditState() {
        val edit = editing.value
        val reply = replying.value

        // Edit wins over reply when both are set.
        if (edit != null) {
            title.value = interactor.downloads.formatString(R.string.chat_edit_title)
            // Only text content has a preview; for any other content the preview and the input
            // text become null.
            preview.value = edit.content.let { if (it is MessageContent.TextContent) it.text else null as String? }
            imagePreview.visible = false
            inputText.value = edit.content.let { if (it is MessageContent.TextContent) it.text else null as String? }
            header.visible = true
            sendEnabled.value = true
        } else if (reply != null) {
            // Replies to received messages name the other user; replies to the user's own messages
            // use the chat_reply_self string as the format argument.
            title.value = interactor.downloads.formatString(
                R.string.chat_reply_title,
                *arrayOf(
                    if (reply.direction == Direction.Received) reply.user.displayedName
                    else interactor.downloads.formatString(R.string.chat_reply_self)
                )
            )
            // Content that is neither text nor image leaves the preview and image preview as they
            // were.
            when (val content = reply.content) {
                is MessageContent.TextContent -> {
                    preview.value = content.text
                    imagePreview.visible = false
                }

                is MessageContent.ImageContent -> {
                    preview.value = if (reply.direction == Direction.Received) {
                        interactor.downloads.formatString(
                            R.string.chat_dashboard_image_message_received,
                            reply.user.displayedName,
                        )
                    } else {
                        interactor.downloads
                            .formatString(R.string.chat_dashboard_image_message_sent)
                    }
                    imagePreview.value = content.image?.thumbnail
                    imagePreview.visible = true
                }

                else -> {
                }
            }
            header.visible = true
            sendEnabled.value = true
        }

        if (edit != null || reply != null) {
            // The elvis operator keeps an existing listener, so repeated reply or edit changes
            // never register a second back-press listener.
            pendingCancel = pendingCancel ?: backPress.listen(::cancelEditing)
        } else {
            header.visible = false
            pendingCancel?.invoke()
            pendingCancel = null
        }
    }
}
