package chat

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.ItemViewHolder
import app.binding.MutableValue
import app.binding.UpdateWrapper
import app.call.CallVideoLayout
import app.chat.ChatAdapter
import app.chat.ChatItem
import app.conversation.ChatViewModel
import app.conversation.MessageItemBinder
import app.di.AppComponents
import app.dialog.DialogBuilder
import app.dialog.InputBuilder
import app.events2.Event.ChatMessageEvent
import app.host.Bridge
import app.image.ImageViewBinding
import app.interactor.PhotoRequest
import app.keyboard.KeyboardVisibility
import app.permissions.RuntimePermission
import app.state2.BiEventHandlers
import app.textfield.EditTextBinding
import app.textfield.TextViewBinding
import app.ui.base.BaseFragment
import app.ui.fragment.DestroyableActions
import app.ui2.ViewVisibility
import backpress.BackPressViewModel
import chat2.ChatInputPresenter
import chat2.MessageActionsPresenter
import chat2.VideoCallPresenter
import love.magicmirror.R
import toolbar.ToolbarHelper
import ui.binding.ClickSource

/**
 * One conversation: the message list, the input with its reply/edit header, the actions for a
 * selected message and the video call and clear history buttons. The argument is the other
 * user's id, which is also the chat id.
 */
class ChatFragment : BaseFragment<Int>(R.layout.chat_fragment), PhotoRequest.Host {
    /**
     * photoRequest is built from scope during construction, and properties initialise in
     * declaration order, so this must stay above it.
     */
    override val scope: AppComponents = super.framework

    /**
     * The lambda gives the request a way back to this property from the fragment, so picked
     * photos reach the current instance.
     */
    val photoRequest: PhotoRequest<ChatFragment> = PhotoRequest(scope, this) { it.photoRequest }

    override fun getRequest() = photoRequest

    /**
     * The bridge the message rows bind through.
     */
    val bridge: Bridge
        get() = viewModel

    /**
     * The message picked by a long press; the action bar shows while it is set.
     */
    val messageState: MutableValue<ChatMessageEvent?> = MutableValue(null)

    private lateinit var list: RecyclerView

    /**
     * As with photoRequest, the lambda finds this property on the current fragment instance so
     * that answers reach it.
     */
    val clearHistoryDialog: DialogBuilder<ChatFragment> = DialogBuilder<ChatFragment>(this, R.style.Dialog) { it.clearHistoryDialog }.apply {
        titleFormat(R.string.chat_clear_history_title)
        positiveFormat(R.string.dialog_yes)
        negativeFormat(R.string.dialog_no)
    }

    val videoCallDialog: DialogBuilder<ChatFragment> = DialogBuilder<ChatFragment>(this, R.style.Dialog) { it.videoCallDialog }.apply {
        titleFormat(R.string.video_call_dialog_title)
        positiveFormat(R.string.dialog_yes)
        negativeFormat(R.string.dialog_no)
    }

    /**
     * Shown with the id of the message to delete; the answer comes back with the same id.
     */
    val deleteDialog: InputBuilder<ChatFragment, String> =
        InputBuilder<ChatFragment, String>(this, R.style.Dialog) { it.deleteDialog }.apply {
            setTitle(R.string.chat_delete_message_title)
            setNegativeText(R.string.dialog_delete)
            setNeutralText(R.string.dialog_cancel)
        }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter ends the message cache subscription of the list.
        list.adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val chatId = requireArgs()
        val activity = requireActivity()
        val errorSink = createErrorSink(view)
        // Its handlers go to the view model now, and its items are set once the adapter exists.
        val displayed = DisplayedItems()

        val chatViewModel = ChatViewModel(
            errorSink,
            viewModel,
            chatId,
            ToolbarHelper(activity, ToolbarHelper.TITLE),
            displayed.first,
            displayed.last,
            // Any line but the title is the subtitle.
            ToolbarHelper(activity, ToolbarHelper.TITLE + 1),
            ClickSource(view.findViewById<View>(R.id.clear_history)),
            clearHistoryDialog
        )
        addBinding(chatViewModel)

        val messages = ChatAdapter(chatViewModel.messageCache.valueHolder, viewModel.tracker)
        // The scroll listener reads rows from the adapter's own list, so the positions it reports
        // match the adapter's.
        displayed.items = messages.items
        // Lays rows out from the bottom, so a short chat sits at the bottom and the newest message
        // is shown first.
        val layoutManager = LinearLayoutManager(view.context).apply { stackFromEnd = true }
        list = view.findViewById<RecyclerView>(R.id.list)
        list.layoutManager = layoutManager
        list.adapter = MessageListAdapter(messages, MessageItemBinder(this)).apply {
            registerAdapterDataObserver(NewestMessageFollower(list, layoutManager))
        }
        list.addOnScrollListener(displayed)

        val input = view.findViewById<EditText>(R.id.input)
        // This one instance is shared by both presenters, and each of their listeners adds its own
        // back callback.
        val backPress = BackPressClicks(this)
        // Both presenters receive replying and editing, so a reply or edit picked in the action
        // bar reaches the input.
        val replying: MutableValue<ChatMessageEvent?> = MutableValue(null)
        val editing: MutableValue<ChatMessageEvent?> = MutableValue(null)
        addBinding(
            ChatInputPresenter(
                viewModel,
                chatId,
                EditTextBinding(input),
                // Opens the keyboard when a reply or edit starts and closes it on cancel.
                KeyboardVisibility(input),
                ClickSource(view.findViewById<View>(R.id.send)),
                ClickSource(view.findViewById<View>(R.id.photo)),
                photoRequest.getResult(),
                replying,
                editing,
                ViewVisibility(view.findViewById<View>(R.id.reply_header)),
                TextViewBinding(view.findViewById<TextView>(R.id.reply_title)),
                TextViewBinding(view.findViewById<TextView>(R.id.reply_text)),
                ImageViewBinding(view.findViewById<ImageView>(R.id.reply_image), scope.imageLoader),
                ClickSource(view.findViewById<View>(R.id.reply_cancel)),
                backPress
            )
        )
        addBinding(
            MessageActionsPresenter(
                viewModel,
                chatId,
                ViewVisibility(view.findViewById<View>(R.id.message_actions)),
                ClickSource(view.findViewById<View>(R.id.reply)),
                replying,
                ClickSource(view.findViewById<View>(R.id.edit)),
                editing,
                ClickSource(view.findViewById<View>(R.id.delete)),
                deleteDialog,
                messageState,
                backPress
            )
        )
        addBinding(
            VideoCallPresenter(
                viewModel,
                chatId,
                ClickSource(view.findViewById<View>(R.id.video_call)),
                CallVideoLayout.labels.map { RuntimePermission(view.context, this, it) },
                videoCallDialog
            )
        )
    }

    /**
     * Shows the chat rows of [messages], each in its own layout, bound by [binder]; a row the
     * binder does not bind keeps an empty holder of actions.
     */
    private class MessageListAdapter(
        private val messages: ChatAdapter,
        private val binder: MessageItemBinder,
    ) : RecyclerView.Adapter<ItemViewHolder<ChatItem>>() {

        override fun getItemCount(): Int = messages.items.size

        /**
         * The layout resource doubles as the view type, so onCreateViewHolder receives the layout
         * to inflate.
         */
        override fun getItemViewType(position: Int): Int = messages.items[position].layoutRes

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<ChatItem> =
            ItemViewHolder(parent, viewType, { view, item -> binder(view, item) ?: object : DestroyableActions() {} }, null)

        override fun onBindViewHolder(holder: ItemViewHolder<ChatItem>, position: Int) {
            holder.bind(messages.items[position])
            messages.onPositionBound(position)
        }

        override fun onViewRecycled(holder: ItemViewHolder<ChatItem>) {
            // Ends the row's actions before the holder is reused for another item.
            holder.unbind()
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            messages.onAttachedToRecyclerView(recyclerView, this)
        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            // This runs when onDestroyView clears the adapter.
            messages.onDetachedFromRecyclerView(recyclerView, this)
        }
    }

    /**
     * Tells [first] and [last] the position and row of the first and last visible rows whenever
     * either changes; RecyclerView also calls onScrolled after a layout that changes them.
     */
    private class DisplayedItems : RecyclerView.OnScrollListener() {
        val first = BiEventHandlers<Int, ChatItem>()
        val last = BiEventHandlers<Int, ChatItem>()
        var items: List<ChatItem> = emptyList()
        private var firstShown: ChatItem? = null
        private var lastShown: ChatItem? = null

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Only a LinearLayoutManager reports visible positions; other layout managers are
            // ignored.
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
            val firstPosition = layoutManager.findFirstVisibleItemPosition()
            // getOrNull covers NO_POSITION (-1), when nothing is laid out, and positions past the
            // items list.
            items.getOrNull(firstPosition)?.let { item ->
                if (item != firstShown) {
                    firstShown = item
                    first.acceptPair(firstPosition, item)
                }
            }
            val lastPosition = layoutManager.findLastVisibleItemPosition()
            items.getOrNull(lastPosition)?.let { item ->
                if (item != lastShown) {
                    lastShown = item
                    last.acceptPair(lastPosition, item)
                }
            }
        }
    }

    /**
     * Keeps the newest message in view: rows added at the end scroll the list down when the row
     * before them was the last one visible.
     */
    private class NewestMessageFollower(
        private val list: RecyclerView,
        private val layoutManager: LinearLayoutManager,
    ) : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            val count = list.adapter?.itemCount ?: return
            val lastVisible = layoutManager.findLastVisibleItemPosition()
            // Only appends at the end count. With 10 rows after 2 are appended at 8, 8 + 2 == 10,
            // so the list scrolls when the last visible row is 7 or later, or when nothing is laid
            // out yet.
            if (positionStart + itemCount == count && (lastVisible == RecyclerView.NO_POSITION || lastVisible >= positionStart - 1)) {
                list.scrollToPosition(count - 1)
            }
        }
    }

    /**
     * Back presses as clicks: each listener takes over the back button until its remover runs or
     * the view is destroyed.
     */
    private class BackPressClicks(private val fragment: ChatFragment) : UpdateWrapper {
        override fun wrap(update: () -> Unit): () -> Unit {
            // Each listener gets a new callback. The most recently added enabled callback handles
            // back first.
            val callback = BackPressViewModel(update).callback
            // Tied to the view lifecycle, so the callback goes away with the view even if the
            // remover never runs.
            fragment.requireActivity().onBackPressedDispatcher.addCallback(fragment.viewLifecycleOwner, callback)
            // Removes only this listener's callback; the others stay registered.
            return { callback.remove() }
        }
    }
}
