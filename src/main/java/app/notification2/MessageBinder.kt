/*
 * Applies an event's optional title, color, text, icon and actions to a notification builder after
 * a bitmap load finishes, then calls onDone.
 */
package app.notification2

import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

internal class MessageBinder(
  private val data: NotificationEvent.Event,
  private val builder: NotificationCompat.Builder,
  private val onDone: () -> Unit,
  private val host: NotificationPoster2
) : (Bitmap?) -> Unit {

  override fun invoke(bitmap: Bitmap?) {
    // Mutate builder properties
    if (this.data.title != null) {
      this.builder.setContentTitle(this.data.title)
    }
    if (this.data.titleColorId != null) {
      // titleColorId is a color resource resolved through the host's context.
      this.builder.color = ContextCompat.getColor(this.host.context, this.data.titleColorId!!)
    }
    if (this.data.text != null) {
      this.builder.setContentText(this.data.text)
    }
    if (bitmap != null) {
      this.builder.setLargeIcon(bitmap)
    }
    this.data.actions?.forEach {
      val intent = this.host.toPendingIntent(it.value)

      // Each action has no icon (0), the map key as its label and the value turned into a
      // PendingIntent by the host.
      this.builder.addAction(
        NotificationCompat.Action(0, it.key, intent)
      )
    }

    // Ongoing events stay until cancelled and are shown as high-priority calls, while other events
    // disappear when tapped.
    if (this.data.ongoing) {
      this.builder.setOngoing(true)
      this.builder.setCategory(NotificationCompat.CATEGORY_CALL)
      this.builder.priority = NotificationCompat.PRIORITY_HIGH
    } else {
      this.builder.setAutoCancel(true)
    }

    // Item can be posted after image is loaded.
    this.onDone.invoke()
  }
}
