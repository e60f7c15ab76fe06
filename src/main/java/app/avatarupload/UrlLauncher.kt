package app.avatarupload

import android.content.Context
import app.navigation2.UrlDestination

/**
 * Opens a web address in whichever app handles it, usually the browser; with no context nothing
 * is opened.
 */
object UrlLauncher {
  /**
   * open returns nothing, so the caller never learns whether an app opened the address.
   */
  fun open(url: String, context: Context?) {
    UrlDestination(url).launch(context)
  }
}
