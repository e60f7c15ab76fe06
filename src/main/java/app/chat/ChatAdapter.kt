/*
 * Keeps a chat list adapter in step with a cached, time-ordered message list. `messages` mirrors
 * the cache, and `displayedItems` is built from it, with a time separator added when a message is
 * over an hour past the row before it. Callbacks registered on attach insert, update, remove or
 * move entries, patching rows in place where they can and otherwise rebuilding everything through
 * submitItems. A row's look depends on its neighbours, so each change also re-creates the rows
 * beside it. Sent messages are shown with statuses raised by the newest read and delivered times
 * seen, and these are written back through updateAll.
 */
package app.chat

import android.text.format.DateUtils
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DiffAdapter
import app.events2.Direction
import app.events2.Event.ChatMessageEvent
import app.events2.Event.ChatMessageEvent.MessageStatus
import app.logging.Logger
import app.store.CacheEditor

class ChatAdapter(
    private val cache: CacheEditor<String, ChatMessageEvent>,
    private val logger: Logger,
) : DiffAdapter<String, ChatItem>({ it.stableId }, { a, b -> a == b }) {
  // Unsubscribe callback returned by observeList; it is invoked before subscribing again and on
  // detach, so at most one observation stays live.
  private var contentSubscription: (() -> Unit)? = null

  // Latest sent message times known as read and delivered.
  private var lastReadTimestamp = 0L
  private var lastDeliveredTimestamp = 0L

  // Same order as the cache list, so indices passed to the callbacks refer to this list.
  private val messages = ArrayList<ChatMessageEvent>()
  // Message rows plus time separators, so an index here differs from the same message's index in
  // `messages`.
  private val displayedItems = ArrayList<ChatItem>()

  override fun onAttachedToRecyclerView(view: RecyclerView, adapter: RecyclerView.Adapter<*>) {
    this.adapter = adapter
    contentSubscription?.invoke()
    contentSubscription = cache.observeList(
      onList = {
        messages.clear()
        displayedItems.clear()
        // The rows shown go too, since each message of the new list is inserted again.
        submitItems(emptyList())
        var shouldRevise = false
        if (it.isNotEmpty()) {
          // With `messages` cleared, index 0 takes the prepend path of addMessage and every later
          // index is the last one, so the rest are appended without a rebuild; shouldNotifyRead
          // also advances the watermarks as it goes.
          it.forEachIndexed { i, e ->
            addMessage(i, e)
            if (shouldNotifyRead(e)) shouldRevise = true
          }
        } else {
          submitItems(emptyList())
        }
        if (shouldRevise) {
          // Once any watermark moved, every cached message is passed through withReadStatus, and
          // the rows are rebuilt in the callback given to updateAll.
          cache.updateAll({ withReadStatus(it) }) {
            rebuildItems()
          }
        }
      },
      onInsert = { i, e ->
        addMessage(i, e)
        if (shouldNotifyRead(e)) {
          cache.updateAll({ withReadStatus(it) }) {
            rebuildItems()
          }
        }
      },
      onUpdate = { i, e ->
        val old = messages[i]
        messages[i] = e

        val previous = messages.getOrNull(i - 1)
        val next = messages.getOrNull(i + 1)
        if (previous?.run { old.time < time } == true || next?.run { old.time > time } == true) {
          // Rows are regenerated from `messages` instead of being patched in place.
          logger.warn("Updated message time is not in order, recreating content.")
          rebuildItems()
        } else {
          // The row is found by the old message's time, because the replacement's time may differ;
          // a missing row is treated as an error.
          findDisplayedIndex(old)?.let { index ->
            val nextItem = displayedItems.getOrNull(index + 1)
            val item = createItem(
              event = e,
              previous = displayedItems.getOrNull(index - 1)?.toMessageOrNull(),
              next = nextItem?.toMessageOrNull(),
            )
            displayedItems[index] = item
            update(index, item)
            // Recreate previous and next item with updated direction.
            updateItemAt(index - 1, ::update)
            updateItemAt(index + 1, ::update)
          } ?: error("Updating not displayed message.")
        }
      },
      onRemove = { i, _ ->
        val message = messages.removeAt(i)
        findDisplayedIndex(message)?.let { index ->
          displayedItems.removeAt(index)
          // Notified before the separator check, so a second removal below uses indices that are
          // already shifted.
          notifyRemoved(index)
          // Remove time separator when removed last item in a time group.
          val previous = displayedItems.getOrNull(index - 1)
          val next = displayedItems.getOrNull(index)
          // Example: rows [Sep, A, Sep, B] with A removed become [Sep, Sep, B]; index 1 is a
          // separator and index 0 is a separator, so index 0 is dropped.
          if (previous is ChatItem.TimeSeparatorItem && next !is ChatItem.MessageItem) {
            displayedItems.removeAt(index - 1)
            notifyRemoved(index - 1)
          } else {
            // The rows that are now adjacent are re-created so their tail and spacing follow their
            // new neighbours.
            updateItemAt(index - 1, ::update)
            updateItemAt(index, ::update)
          }
        } ?: error("Deleting not displayed message.")
      },
      onMove = { from, to ->
        val item = messages.removeAt(from)
        messages.add(to, item)
        rebuildItems()
      }
    )
  }

  override fun onPositionBound(position: Int) {
    // Nothing to do here.
  }

  // After this, cache changes no longer reach `messages` or `displayedItems`.
  override fun onDetachedFromRecyclerView(view: RecyclerView, adapter: RecyclerView.Adapter<*>) {
    this.adapter = null
    contentSubscription?.invoke()
    contentSubscription = null
  }

  // Rows are built with null callbacks, so no per-row notification is sent; the whole list is
  // handed to submitItems at the end.
  private fun rebuildItems() {
    logger.verbose("Recreating adapter content.")
    displayedItems.clear()
    messages.forEach { message ->
      appendMessage(message, null, null)
    }
    submitItems(displayedItems)
  }

  private fun appendMessage(
    message: ChatMessageEvent,
    onInsert: ((Int, ChatItem) -> Unit)?,
    onUpdate: ((Int, ChatItem) -> Unit)?,
  ) {
    // An empty list gives 0, so the first message always gets a separator; a last row at 10:00 and
    // a message at 11:30 also get one, and a message at exactly 11:00 does not.
    val timestamp = displayedItems.lastOrNull()?.let { getTimestamp(it) } ?: 0L
    if (message.time > timestamp + DateUtils.HOUR_IN_MILLIS) {
      val timeItem = ChatItem.TimeSeparatorItem(message.time)
      displayedItems.add(timeItem)
      onInsert?.invoke(displayedItems.lastIndex, timeItem)
    }
    val item = createItem(
      message,
      displayedItems.lastOrNull()?.toMessageOrNull(),
      null
    )
    displayedItems.add(item)
    onInsert?.invoke(displayedItems.lastIndex, item)
    // Recreate previous item.
    updateItemAt(displayedItems.lastIndex - 1, onUpdate)
  }

  // Returns null for a time outside the span from the first to the last message row. Otherwise it
  // binary-searches between those rows, which requires that rows stay sorted by time.
  private fun findDisplayedIndex(message: ChatMessageEvent): Int? {
    if (displayedItems.size == 0) return null
    val startIndex = displayedItems.indexOfFirst { it is ChatItem.MessageItem }.takeIf { it != -1 }
      ?: return null
    val endIndex = displayedItems.indexOfLast { it is ChatItem.MessageItem }.takeIf { it != -1 }
      ?: return null

    // Match at either end.
    if (message.time == getTimestamp(displayedItems[startIndex])) return startIndex
    // Both ends match on time alone, without comparing ids.
    if (message.time == getTimestamp(displayedItems[endIndex])) return endIndex

    // Out of range.
    if (message.time < getTimestamp(displayedItems[startIndex])) return null
    if (message.time > getTimestamp(displayedItems[endIndex])) return null
    // Reaching this point means the time lies strictly between the first and last message rows, so
    // those rows differ.
    check(displayedItems.size >= 2)

    // Binary search index.
    var lowIndex = startIndex
    var highIndex = endIndex
    while (lowIndex < highIndex - 1) {
      val mid = (lowIndex + highIndex) / 2
      val item = displayedItems[mid]
      when {
        message.time == getTimestamp(item) && item is ChatItem.MessageItem -> return mid
        // Separators carry timestamps too, so they steer the search just as message rows do.
        message.time < getTimestamp(item) -> highIndex = mid
        else -> lowIndex = mid
      }
    }
    // When the loop narrows to two adjacent rows, only the upper one is checked, and it must match
    // by id.
    val candidate = displayedItems[highIndex]
    if (candidate is ChatItem.MessageItem && candidate.stableId == message.id) {
      return highIndex
    }
    return null
  }

  private fun getTimestamp(item: ChatItem): Long {
    return when (item) {
      is ChatItem.MessageItem -> item.message.time
      is ChatItem.TimeSeparatorItem -> item.date
    }
  }

  // Returns true when a sent message raises either watermark; a Read status counts as delivered as
  // well. Example: delivered at 100, and a Read message at 150 sets both watermarks to 150.
  // Received messages change nothing.
  private fun shouldNotifyRead(message: ChatMessageEvent): Boolean {
    var shouldRevise = false
    if (message.direction == Direction.Sent) {
      val time = message.time
      if (time > lastReadTimestamp && message.status == MessageStatus.Read) {
        lastReadTimestamp = time
        shouldRevise = true
      }
      if (time > lastDeliveredTimestamp) when (message.status) {
        MessageStatus.Read, MessageStatus.Delivered -> {
          lastDeliveredTimestamp = time
          shouldRevise = true
        }
        else -> {}
      }
    }
    return shouldRevise
  }

  private fun addMessage(index: Int, message: ChatMessageEvent) {
    messages.add(index = index, element = message)
    // A new first message is prepended. A new last message is appended. Any other position
    // rebuilds every row.
    if (index == 0) {
      val firstTimeItem = displayedItems.firstOrNull() as? ChatItem.TimeSeparatorItem
      // When the list does not start with a separator, MAX_VALUE makes the check below add one.
      val timestamp = firstTimeItem?.let { getTimestamp(it) } ?: Long.MAX_VALUE
      if (message.time < timestamp - DateUtils.HOUR_IN_MILLIS) {
        val timeItem = ChatItem.TimeSeparatorItem(message.time)
        displayedItems.add(0, timeItem)
        insert(0, timeItem)
      }
      // Insert new item.
      val item = createItem(
        message,
        null,
        displayedItems.getOrNull(1)?.toMessageOrNull(),
      )
      // The message row always goes at index 1, after whichever separator now leads the list.
      displayedItems.add(1, element = item)
      insert(1, item)
      // Recreate next item.
      updateItemAt(2, ::update)
    } else if (index == messages.lastIndex) {
      appendMessage(message, ::insert, ::update)
    } else rebuildItems()
  }

  private fun ChatItem.toMessageOrNull(): ChatMessageEvent? {
    return (this as? ChatItem.MessageItem)?.message
  }

  // Re-derives the row at index from its current neighbours. An index out of range does nothing. A
  // separator takes the time of the message that follows it. onUpdate fires only when the new item
  // is not equal to the old one.
  private fun updateItemAt(index: Int, onUpdate: ((Int, ChatItem) -> Unit)?) {
    val old = displayedItems.getOrNull(index)
    if (old is ChatItem.MessageItem) {
      val message = old.message
      // Create new item with updated ordering.
      val item = createItem(
        message,
        displayedItems.getOrNull(index - 1)?.toMessageOrNull(),
        displayedItems.getOrNull(index + 1)?.toMessageOrNull(),
      )
      displayedItems[index] = item
      if (item != old) {
        onUpdate?.invoke(index, item)
      }
    } else if (old is ChatItem.TimeSeparatorItem) {
      // Recreate time separator item if needed.
      val nextItem = displayedItems.getOrNull(index + 1) as? ChatItem.MessageItem ?: return
      val message = nextItem.message
      val item = ChatItem.TimeSeparatorItem(message.time)
      displayedItems[index] = item
      if (item != old) {
        onUpdate?.invoke(index, item)
      }
    }
  }

  private fun createItem(
    event: ChatMessageEvent,
    previous: ChatMessageEvent?,
    next: ChatMessageEvent?,
  ): ChatItem {
    // A tail starts where the direction changes from the previous row, or where either message is
    // a reply. Example: two plain sent messages in a row give the second isTail false and the
    // first shouldShowSpace false.
    val isTail = event.direction != previous?.direction
      || (event.replyTo != null || previous?.replyTo != null)
    val shouldShowSpace = event.direction != next?.direction
      || event.replyTo != null || next?.replyTo != null
    return when {
      event.replyTo != null && event.direction == Direction.Sent -> {
        ChatItem.SentReplyItem(withReadStatus(event), event.replyTo, isTail, shouldShowSpace)
      }
      event.replyTo != null && event.direction == Direction.Received -> {
        ChatItem.ReceivedReplyItem(event, event.replyTo, isTail, shouldShowSpace)
      }
      event.replyTo == null && event.direction == Direction.Sent -> {
        ChatItem.SentMessageItem(withReadStatus(event), isTail, shouldShowSpace)
      }
      event.replyTo == null && event.direction == Direction.Received -> {
        ChatItem.ReceivedMessageItem(event, isTail, shouldShowSpace)
      }
      else -> throw IllegalArgumentException("Invalid direction: ${event.direction.name}")
    }
  }

  // Sync updated status.
  private fun withReadStatus(message: ChatMessageEvent): ChatMessageEvent {
    // Statuses are only raised, never lowered. Example: read up to 100 and delivered up to 200; a
    // Sent message at 150 shows Delivered, and one at 90 shows Read.
    return when (message.status) {
      MessageStatus.Created, MessageStatus.Error, MessageStatus.Read -> message
      MessageStatus.Sent -> {
        when {
          message.time <= lastReadTimestamp -> {
            message.copy(status = MessageStatus.Read)
          }
          message.time <= lastDeliveredTimestamp -> {
            message.copy(status = MessageStatus.Delivered)
          }
          else -> message
        }
      }
      MessageStatus.Delivered -> {
        when {
          message.time <= lastReadTimestamp -> {
            message.copy(status = MessageStatus.Read)
          }
          else -> message
        }
      }
    }
  }
}
