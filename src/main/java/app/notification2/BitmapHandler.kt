/*
 * Completes a chat notification builder once an optional bitmap arrives, then calls onDone so the
 * caller can post.
 */
package app.notification2

import android.graphics.Bitmap
import androidx.core.app.NotificationCompat

internal class BitmapHandler(
  private val builder: NotificationCompat.Builder,
  private val params: NotificationEvent.Chat,
  private val onDone: () -> Unit
) : (Bitmap?) -> Unit {

  override fun invoke(bitmap: Bitmap?) {
    // Build notification with retrieved bitmap.
    this.builder.setContentTitle(params.message.user.name)
    this.builder.setContentText(params.message.text)
    // A null bitmap just skips the large icon.
    if (bitmap != null) {
      this.builder.setLargeIcon(bitmap)
    }
    this.builder.setAutoCancel(true)
    this.onDone.invoke()
  }
}
