/*
 * Drives the action bar shown for a selected chat message. Each selection change updates which
 * buttons are visible. Reply and edit move the selection into the shared replying or editing
 * value. Delete goes through a confirmation dialog, and a back press while a message is selected
 * clears the selection.
 */
package chat2

import app.binding.DualSink
import app.binding.MutableValue
import app.binding.UpdateWrapper
import app.host.Bridge
import app.ui.fragment.DestroyableActions
import app.events2.Direction
import app.events2.Event.ChatMessageEvent as ChatMessage
import app.events2.Event.ChatMessageEvent.MessageContent
import app.bindable.IconView
import app.visibility.ProfileSection

internal class MessageActionsPresenter(
    private val interactor: Bridge,
    private val conversationId: Int,
    private val actionBar: ProfileSection,
    replyButton: IconView,
    private val replying: MutableValue<ChatMessage?>,
    private val editButton: IconView,
    private val editing: MutableValue<ChatMessage?>,
    private val deleteButton: IconView,
    private val deleteDialog: DualSink<String, String, Boolean>,
    private val selection: MutableValue<ChatMessage?>,
    private val backPress: UpdateWrapper,
) : DestroyableActions() {

    private var pendingCancel: (() -> Unit)? = null

    init {
        addOnDestroyAction(replyButton.listen(::replyClicked))

        addOnDestroyAction(editButton.listen(::editClicked))

        addOnDestroyAction(deleteButton.listen(::deleteMessageClicked))

        addOnDestroyAction(deleteDialog.observeResult(::deleteMessageConfirmed))

        addOnDestroyAction(selection.observe(::updateSelection))
    }

    private fun replyClicked() {
        // Reply and edit exclude each other: setting one clears the other and also the selection.
        replying.value = selection.value
        selection.value = null
        editing.value = null
    }

    private fun editClicked() {
        editing.value = selection.value
        selection.value = null
        replying.value = null
    }

    private fun deleteMessageClicked() {
        // With no selection, nothing is passed to the dialog.
        selection.value?.let { event ->
            deleteDialog.accept(event.id)
        }
    }

    private fun deleteMessageConfirmed(eventId: String, confirmed: Boolean) {
        if (confirmed) {
            // Only a confirmed dialog hands the id to the conversation's editor; the selection is
            // cleared either way.
            interactor.settings.getEditor(conversationId).putString(eventId)
        }
        selection.value = null
    }

    private fun updateSelection(selectedMessage: ChatMessage?) {
        val direction = selectedMessage?.direction
        // Edit is shown only for sent text messages and delete for any sent message; a null
        // selection gives a null direction, which hides both.
        editButton.visible = (
            direction == Direction.Sent &&
                    selectedMessage?.content is MessageContent.TextContent
        )
        deleteButton.visible = direction == Direction.Sent
        actionBar.visible = selectedMessage != null
        if (selectedMessage != null) {
            // The back-press listener is registered once per selection period; its handler clears
            // the selection and drops the stored function so the next selection registers anew.
            pendingCancel = pendingCancel
                ?: backPress.listen {
                    selection.value = null
                    pendingCancel?.invoke()
                    pendingCancel = null
                }
        } else {
            pendingCancel?.invoke()
            pendingCancel = null
        }
    }
}
