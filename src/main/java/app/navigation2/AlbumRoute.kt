/*
 * Builds two intents for one destination: the main screen's first, then the photo manager's, which
 * carries the album name, possibly null, as "album".
 */
package app.navigation2

import android.content.Context
import android.content.Intent
import app.screen.main.MainActivity
import app.screen.photo.manage.PhotoManagerActivity

internal class AlbumRoute(albumName: String?) : Destination.IntentArrayDestination({context: Context ->
    arrayOf(MainActivity.createIntent(context), Intent(context,
        PhotoManagerActivity::class
            .java).putExtra("album", albumName))
})
