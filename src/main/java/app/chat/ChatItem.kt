/*
 * Models the rows of a chat list: time separators and sent or received messages, plain or replies,
 * each giving its layout resource and a stable id. Message items carry first and last flags for
 * their place in a group, which describe turns into the text toString returns. Hand-written equals
 * and hashCode cover every constructor value.
 */
package app.chat

import app.events2.Event.ChatMessageEvent
import chat.IdFactory
import love.magicmirror.R

sealed interface ChatItem {
	val layoutRes: Int
	val stableId: String

	/**
	 * A separator is identified only by its timestamp: two separators with the same date are equal
	 * and hash alike.
	 */
	class TimeSeparatorItem(val date: Long) : ChatItem {
		override val layoutRes: Int
			get() = R.layout.chat_time_separator

		override val stableId: String
			get() = IdFactory.create("time-separator-", date)

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is TimeSeparatorItem) return false
			return (date == other.date)
		}

		override fun hashCode(): Int {
			return date.hashCode()
		}

		override fun toString(): String {
			return "TimeSeparator(date=$date)"
		}
	}

	sealed interface MessageItem : ChatItem {
		val message: ChatMessageEvent
		val first: Boolean
		val last: Boolean

		// Describes the item's position in its group, its direction and its content kind.
		fun describe(): String {
			return StringBuilder().apply {
				// Both flags true give "Sole ", neither gives "Middle "; a received text "hi"
				// inside a group reads "Middle received text: hi".
				when {
					this@MessageItem.first && this@MessageItem.last -> append("Sole ")
					this@MessageItem.first && !this@MessageItem.last -> append("First ")
					!this@MessageItem.first && this@MessageItem.last -> append("Last ")
					else -> append("Middle ")
				}
				// All four message classes are sent or received items, so the else branch never
				// adds a word for them.
				when (this@MessageItem) {
					is SentItem -> append("sent ")
					is ReceivedItem -> append("received ")
					else -> {}
				}
				// Content of any other kind adds nothing, leaving a trailing space such as "Sole
				// sent ".
				when (val content = this@MessageItem.message.content) {
					is ChatMessageEvent.MessageContent.TextContent -> append("text: ${content.text}")
					is ChatMessageEvent.MessageContent.ImageContent -> append("image")
					else -> {}
				}
			}.toString()
		}
	}

	sealed interface SentItem : MessageItem

	sealed interface ReceivedItem : MessageItem

	class SentMessageItem(
		override val message: ChatMessageEvent,
		override val first: Boolean,
		override val last: Boolean
	) : SentItem {
		/**
		 * Each concrete class fixes its own layout, chosen by direction and by whether it is a
		 * reply.
		 */
		override val layoutRes = R.layout.chat_message_sent

		/**
		 * The id depends on the message alone, so an item keeps its id when its flags change even
		 * though equals then reports a difference.
		 */
		override val stableId: String
			get() = message.id

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			// The exact class is checked, so this never equals a received item or a reply holding
			// the same message.
			if (other !is SentMessageItem) return false
			if (message != other.message) return false
			if (first != other.first) return false
			if (last != other.last) return false
			return true
		}

		override fun hashCode(): Int {
			var result = message.hashCode()
			// Each flag adds 1 or 0 under the 31 multiplier: hash h with first true and last false
			// gives 961h + 31.
			result = 31 * result + (if (first) 1 else 0)
			result = 31 * result + (if (last) 1 else 0)
			return result
		}

		override fun toString(): String {
			return describe()
		}
	}

	class ReceivedMessageItem(
		override val message: ChatMessageEvent,
		override val first: Boolean,
		override val last: Boolean
	) : ReceivedItem {
		override val layoutRes = R.layout.chat_message_received

		override val stableId: String
			get() = message.id

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is ReceivedMessageItem) return false
			if (message != other.message) return false
			if (first != other.first) return false
			if (last != other.last) return false
			return true
		}

		override fun hashCode(): Int {
			var result = message.hashCode()
			result = 31 * result + (if (first) 1 else 0)
			result = 31 * result + (if (last) 1 else 0)
			return result
		}

		override fun toString(): String {
			return describe()
		}
	}

	/**
	 * A reply also holds the message it answers; replyTo counts in equals and hashCode but not in
	 * stableId.
	 */
	class SentReplyItem(
		override val message: ChatMessageEvent,
		val replyTo: ChatMessageEvent,
		override val first: Boolean,
		override val last: Boolean
	) : SentItem {
		override val layoutRes = R.layout.chat_message_reply_sent

		override val stableId: String
			get() = message.id

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is SentReplyItem) return false
			if (message != other.message) return false
			if (replyTo != other.replyTo) return false
			if (first != other.first) return false
			if (last != other.last) return false
			return true
		}

		override fun hashCode(): Int {
			var result = message.hashCode()
			result = 31 * result + replyTo.hashCode()
			result = 31 * result + (if (first) 1 else 0)
			result = 31 * result + (if (last) 1 else 0)
			return result
		}

		override fun toString(): String {
			return describe()
		}
	}

	/**
	 * Incoming counterpart of SentReplyItem with the same equality rules.
	 */
	class ReceivedReplyItem(
		override val message: ChatMessageEvent,
		val replyTo: ChatMessageEvent,
		override val first: Boolean,
		override val last: Boolean
	) : ReceivedItem {
		override val layoutRes = R.layout.chat_message_reply_received

		override val stableId: String
			get() = message.id

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is ReceivedReplyItem) return false
			if (message != other.message) return false
			if (replyTo != other.replyTo) return false
			if (first != other.first) return false
			if (last != other.last) return false
			return true
		}

		override fun hashCode(): Int {
			var result = message.hashCode()
			result = 31 * result + replyTo.hashCode()
			result = 31 * result + (if (first) 1 else 0)
			result = 31 * result + (if (last) 1 else 0)
			return result
		}

		override fun toString(): String {
			return describe()
		}
	}
}
