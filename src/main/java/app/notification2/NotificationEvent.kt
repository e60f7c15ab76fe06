/*
 * Describes what post should show: a general notification or a chat message, each with a small
 * icon, an optional tag and an optional click intent.
 */
package app.notification2

sealed interface NotificationEvent {
    /**
     * Drawable resource id, passed to setSmallIcon for every event.
     */
    val smallIcon: Int
    /**
     * Accepts an Intent or a PendingIntent; any other non-null type makes post throw.
     */
    val intent: Any?

    val tag: String?

    data class Event(
        override val tag: String? = null,
        override val smallIcon: Int,

        val title: CharSequence? = null,
        val titleColorId: Int? = null,
        val text: CharSequence? = null,

        /**
         * A [Bitmap], a drawable [Int] resource id or a [String] passed to the image loader
         */
        val largeIcon: Any? = null,

        override val intent: Any? = null,
        val actions: List<KeyedValue>? = null,
        val ongoing: Boolean = false,
    ) : NotificationEvent

    /**
     * post takes the sender avatar from user.icon on API 23 and above, and from message.user.icon
     * below that.
     */
    data class Chat(
        override val tag: String? = null,
        override val smallIcon: Int,

        val title: CharSequence?,

        val user: User,
        val message: Message,
        val groupChat: Boolean = false,
        override val intent: Any? = null,
    ) : NotificationEvent
}
