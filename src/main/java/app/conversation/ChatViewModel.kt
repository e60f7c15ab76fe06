/*
 * Drives one open chat screen. On construction it looks up the chat's message store, starts a
 * typing indicator, refreshes the screen pager, marks the chat as current and binds the title to
 * the cursor's profile display name. As the list scrolls, the last displayed item triggers read
 * receipts and summary updates, and the first displayed item's position sets the store's capacity.
 * Bindings on displayed items, the clear button and the dialog are registered with
 * addOnDestroyAction, and onDestroyed clears the current chat and cancels the typing indicator.
 */
package app.conversation

import app.analytics.Analytics.ChatScreen
import app.binding.PairBinder
import app.binding.Refreshable
import app.binding.ValueHolder
import app.chat.ChatItem
import app.events2.Direction
import app.events2.Event.ChatMessageEvent
import app.host.BaseBridge
import app.host.Bridge
import app.observable.ObservableValue
import app.store.Store
import app.ui.base.ErrorSink
import app.ui.base.FrameworkErrorSink
import app.ui.fragment.DestroyableActions
import app.bindable.IconView
import chat.TypingIndicator
import love.magicmirror.R

class ChatViewModel(
    val component: ErrorSink,
    val interactor: Bridge,
    val chatId: Int,
    val title: ValueHolder<String?>,
    firstDisplayedItem: PairBinder<Int, ChatItem>,
    lastDisplayedItem: PairBinder<Int, ChatItem>,
    val typingText: ValueHolder<String?>,
    clearHistory: IconView,
    val clearHistoryDialog: Refreshable<Boolean>
) : DestroyableActions() {
    /**
     * The chat's store from the session; ReadReceiptSender updates entries here by message id once
     * a receipt succeeds.
     */
    val messageCache: Store<String, ChatMessageEvent>
    /**
     * Time of the newest message already handled. It is advanced directly for messages needing no
     * receipt, and by ReadReceiptSender after a receipt succeeds, so a message at or before this
     * time is never reported again.
     */
    var lastReadTime: Long = 0
    val typingIndicator: TypingIndicator
    val pager: ChatScreen

    init {
        // Both casts are preconditions: a component that isn't a FrameworkErrorSink, or an
        // interactor that isn't a BaseBridge, throws ClassCastException here.
        val frameworkSink = component as FrameworkErrorSink
        messageCache = frameworkSink.framework.session.chatStore(chatId)
        val baseBridge = interactor as BaseBridge
        typingIndicator = TypingIndicator(
            baseBridge.framework,
            chatId,
            TypingObserver(this)
        )
        pager = baseBridge.downloads.network.ChatScreen(chatId)
        pager.callback.refresh()
        frameworkSink.framework.session.currentChat().setValue(chatId)
        // The title becomes null whenever the cursor value, its profile or its display name is
        // null.
        baseBridge.chats.chatCursor(chatId)
            .refresh { u ->
                title.value = u?.profile?.displayName?.value
            }
        addOnDestroyAction(
            lastDisplayedItem.bind { _, item ->
                if (item is ChatItem.MessageItem) {
                    val message = item.message
                    val reportId = message.reportId
                    val time = message.time
                    // Only messages newer than the last one reported are considered
                    if (time > lastReadTime && reportId != null) {
                        // Only received messages not yet Read get a receipt; anything else just
                        // moves lastReadTime. For example, a sent message at time 500 with
                        // lastReadTime 300 sets it to 500 with no network call.
                        if (message.direction == Direction.Received && message.status != ChatMessageEvent.MessageStatus.Read) {
                            interactor.tracker.log("Reporting message " + message.id + " read. Report id: " + reportId)
                            component.framework.networkClient.receipts().markRead(reportId)
                                .onSuccess(
                                    ReadReceiptSender(
                                        this,
                                        message
                                    )
                                )
                                .execute()
                        } else {
                            lastReadTime = time
                        }
                    }
                    // Runs for every displayed message item, reported or not: the summary stored
                    // under the sender's user id is offered this message, and a null result keeps
                    // the existing entry.
                    val displayed = item.message
                    component.framework.session.cursor().valueHolder
                        .updateEntry(
                            displayed.user.userId,
                            { PendingMessageUpdater(displayed)(it) ?: it }
                        )
                }
            }
        )
        addOnDestroyAction(clearHistory.onClick { clearHistoryDialog.refresh() })
        addOnDestroyAction(clearHistoryDialog.observe { y -> onClearDialog(y) })
        frameworkSink.framework.session.chatStore(chatId)
            .setCapacity(1)
        // Capacity follows the first displayed position plus one, so position 7 gives 8, and
        // position 0 gives the same 1 set above.
        addOnDestroyAction(firstDisplayedItem.bind { position, _ ->
            component.framework.session.chatStore(chatId)
                .setCapacity(position + 1)
        })
    }

    /**
     * A true answer clears this chat's history and sends any ApiError to the component; false
     * dismisses the pager's dialog.
     */
    private fun onClearDialog(y: Boolean) {
        if (y) {
            interactor.settings.clearHistory(chatId)
                .call()
                .onError(ErrorForwarder(component))
                .execute()
        } else {
            pager.dialog.dismiss()
        }
    }

    /**
     * Reverses init: the session no longer names this chat as current, and typing updates stop.
     */
    override fun onDestroyed() {
        component.framework.session.currentChat().setValue(null)
        typingIndicator.cancel()
    }

    /**
     * Callback for TypingIndicator: true shows the localized typing string, false sets the text to
     * null.
     */
    class TypingObserver(val receiver: ChatViewModel) : Function1<Boolean, Unit> {
        override fun invoke(y: Boolean): Unit {
            receiver.typingText.value = (
                if (y) receiver.interactor.downloads.getString(R.string.chat_typing) else null
            )
        }
    }
}
