package app.notification2

import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat

/**
 * Builds a chat notification once the sender's icon has loaded, then calls onDone.
 */
internal class PersonHandler(
  private val host: NotificationPoster2,
  private val params: NotificationEvent.Chat,
  private val builder: NotificationCompat.Builder,
  private val onDone: () -> Unit
) : (Person) -> Unit {

  /**
   * The person passed in is not used; the sender is rebuilt from the loaded icon.
   */
  override fun invoke(person: Person) {
    val chat = params.message
    val sender = chat.user

    // Appends to the chat already shown under this tag, so earlier messages stay visible.
    val updater: (NotificationCompat.MessagingStyle.Message) -> Unit = { message ->
      // Find active notification with given tag, fall back to null.
      val activeNotification = this.host.notificationManager
        .activeNotifications
        .firstOrNull { it.tag == this.params.tag }
        ?.notification
      // Recreate the chat style currently applied to the active notification,
      // null if there is none or it can't be restored from the extras.
      val style = activeNotification?.let {
        // Extracting fails soft: a missing or unreadable style yields null and a new style is
        // started.
        NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(it)
      }

      // Validate if style is for chat.
      val messagingStyle: NotificationCompat.MessagingStyle =
        if (style is NotificationCompat.MessagingStyle) style else
          NotificationCompat.MessagingStyle(person)
      // Assign properties.
      messagingStyle.conversationTitle = params.title
      messagingStyle.isGroupConversation = params.groupChat
      // Adding drops the oldest message once the retained limit is exceeded.
      messagingStyle.addMessage(message)
      // Apply style to notification.
      this.builder.setStyle(messagingStyle)
      // Set auto-cancel.
      this.builder.setAutoCancel(true)
      this.onDone.invoke()
    }
    val personCallback: (Person) -> Unit = { person: Person ->
      val message = NotificationCompat.MessagingStyle.Message(
        chat.text, chat.time, person
      )
      updater.invoke(message)
    }
    val iconCallback: (IconCompat) -> Unit = { newIcon: IconCompat ->
      val newSender = Person.Builder()
        .setIcon(newIcon)
        .setName(sender.name)
        .build()

      personCallback.invoke(newSender)
    }
    // Loading is asynchronous; every step above runs only when the icon arrives.
    this.host.loadImage(sender.icon, BitmapIconConverter(iconCallback, this.host))
  }
}
