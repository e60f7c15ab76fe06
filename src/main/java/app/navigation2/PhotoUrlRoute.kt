/*
 * Opens the photo viewer on a single image given by URL, passed as the "url" extra.
 */
package app.navigation2

import android.content.Context
import android.content.Intent
import app.screen.photo.browse.viewer.PhotoViewerActivity

class PhotoUrlRoute(url: String) : Destination.ConfigurableDestination({context: Context ->
    Intent(context, PhotoViewerActivity::class.java).putExtra("url", url)
})
