package app.notification2

import android.graphics.Bitmap
import androidx.core.graphics.drawable.IconCompat

/**
 * Turns the loaded sender image into an icon; when the image could not be loaded the app's own
 * icon stands in, so the message is still posted.
 */
internal class BitmapIconConverter(
  private val onIcon: (IconCompat) -> Unit,
  private val host: NotificationPoster2
) : (Bitmap?) -> Unit {

  override fun invoke(bitmap: Bitmap?) {
    val icon = if (bitmap != null) {
      IconCompat.createWithBitmap(bitmap)
    } else {
      // An app without an icon of its own shows the system's default app icon.
      val appIcon = this.host.context.applicationInfo.icon
      IconCompat.createWithResource(
        this.host.context,
        if (appIcon != 0) appIcon else android.R.drawable.sym_def_app_icon
      )
    }
    // This is reached on both paths, so onIcon always gets an icon.
    this.onIcon.invoke(icon)
  }
}
