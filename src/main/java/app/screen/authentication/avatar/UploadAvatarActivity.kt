/*
 * Hosts the avatar upload screen, with an action bar showing the upload title and no up button.
 */
package app.screen.authentication.avatar

import android.os.Bundle
import app.components.ui.ActionBarComponent
import app.avatarupload.AvatarUploadFragment
import base.CallHost
import love.magicmirror.R

class UploadAvatarActivity : CallHost(R.layout.activity_actionbar_fixed) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        components.install(ActionBarComponent(this, R.string.avatar_upload_title, showUpButton = false))
        // A non-null saved state means the activity is being recreated, so the upload fragment is
        // not shown a second time.
        if (savedInstanceState == null) {
            showFragment(AvatarUploadFragment())
        }
    }
}
