/*
 * Opens the photo viewer for a user's album. The user id, album id and an optional image value go
 * in the extras "user", "album" and "image".
 */
package app.navigation2

import android.content.Context
import android.content.Intent
import app.screen.photo.browse.viewer.PhotoViewerActivity

class PhotoViewerRoute(userId: Int, albumId: String, image: String?) :
    Destination.ConfigurableDestination({context: Context ->
    Intent(context, PhotoViewerActivity::class.java)
        .putExtra("user", userId)
        .putExtra("album", albumId)
        .putExtra("image", image)
})
