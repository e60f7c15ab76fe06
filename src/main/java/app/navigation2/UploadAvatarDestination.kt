/*
 * Opens UploadAvatarActivity; when startup is true, clearTask is set, which the new-task launch
 * path uses.
 */
package app.navigation2

import android.content.Intent
import app.screen.authentication.avatar.UploadAvatarActivity

class UploadAvatarDestination(startup: Boolean) : Destination.ConfigurableDestination({
    Intent(it, UploadAvatarActivity::class.java)
}, clearTask = startup)
