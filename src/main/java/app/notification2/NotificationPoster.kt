package app.notification2

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationManagerCompat
import app.logging.Logger

/**
 * Notification provider.
 */
internal class NotificationPoster(context: Context, private val logger: Logger): NotificationSink<Notification> {

  /**
   * Shared by all posters, so ids keep increasing across instances in one process.
   */
  companion object {

    /**
     * Next available notification ID. Incremented on each new post and
     * recomputed from active notifications when a poster is created.
     */
    private var nextId: Int = 1
  }

  /**
   * Notification manager service.
   */
  private val manager: NotificationManager =
    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

  /**
   * Compat manager used for posting and cancelling notifications.
   */
  private val compat = NotificationManagerCompat.from(context)

  init {
    // Find next notification ID that is not used.
    // Find max ID found in currently active notifications if the API level
    // supports the operation.
    val activeMaxId: Int? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // Find maximum value of `id` in active notifications.
      this.manager.activeNotifications
        .fold(null) { max: Int?, next: StatusBarNotification ->
          if (max == null || max < next.id) next.id else max
        }
    } else null

    // Each new poster resets the shared counter to one past the highest active id, e.g. active ids
    // 3 and 7 give 8.
    nextId = if (activeMaxId != null) activeMaxId + 1 else 1

    val enabled = this.compat.areNotificationsEnabled()
    if (enabled) {
      this.logger.verbose("Notifications are enabled.")
      this.logger.debug("First unused notification id is $nextId")
    } else {
      this.logger.info("Notifications are disabled.")
    }
  }

  /**
   * Posts a notification through the compat service.
   */
  override fun post(tag: String?, notification: Notification) {
    // Reusing the id of an active notification with the same tag replaces it instead of stacking a
    // new one.
    val notificationId: Int = if (tag != null) {
      val known = this.findNotification(tag)?.id
      known ?: (nextId++)
    } else {
      (nextId++)
    }

    this.compat.notify(tag, notificationId, notification)
  }

  /**
   * Finds notification with provided tag, if found.
   */
  private fun findNotification(tag: String?): StatusBarNotification? {
    // Null tags and pre-API-23 devices never match, so callers fall back to a fresh id or skip
    // cancelling.
    if (tag == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return null
    }
    return this.manager.activeNotifications.firstOrNull { it.tag == tag }
  }

  /**
   * Cancels available notification with provided tag.
   */
  fun cancelNotification(tag: String?) {
    val notification = this.findNotification(tag)
    if (notification != null) {
      this.compat.cancel(tag, notification.id)
    }
  }
}
