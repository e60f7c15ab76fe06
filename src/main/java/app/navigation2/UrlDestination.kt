/*
 * An implicit VIEW intent for any URL string; launch() logs an error when no activity handles it.
 */
package app.navigation2

import android.content.Intent
import android.net.Uri

class UrlDestination(url: String) : Destination.ConfigurableDestination({
    Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse(url)
    }
})
