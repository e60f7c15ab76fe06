/*
 * Hosts photo management under an action bar titled from photo_manager_manage. With an "album"
 * string extra it shows that album's AlbumFragment; otherwise it shows the general
 * PhotoManagerFragment. A fresh create calls handleIntent with replace false, and onNewIntent
 * calls it with replace true.
 */
package app.screen.photo.manage

import android.content.Intent
import android.os.Bundle
import app.components.ui.ActionBarComponent
import base.CallHost
import love.magicmirror.R
import app.album.ui.AlbumFragment
import app.album.ui.PhotoManagerFragment

class PhotoManagerActivity: CallHost(R.layout.activity_actionbar_frame) {

    override fun usesActionBar(): Boolean {
        ActionBarHelper.enable()
        return true
    }

    fun handleIntent(intent: Intent?, replace: Boolean) {
        val albumId = intent?.getStringExtra("album")
        // A null intent is treated like a missing "album" extra, so it leads to
        // PhotoManagerFragment.
        when (albumId) {
            null -> show(PhotoManagerFragment(), replace)
            else -> show(AlbumFragment().apply { args = albumId }, replace)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        components.add(ActionBarComponent(this, R.string.photo_manager_manage))
        if (savedInstanceState == null) {
            handleIntent(intent, false)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent, true)
    }

}
