/*
 * Shows one user's photo gallery, passing the "user" int extra as the PhotoGalleryFragment
 * argument. handleIntent runs on a fresh create and on every new intent. The activity finishes
 * instead of showing anything when no usable user id arrives.
 */
package app.screen.photo.browse.gallery

import android.content.Intent
import android.os.Bundle
import app.components.ui.ActionBarComponent
import base.CallHost
import love.magicmirror.R
import photogallery.PhotoGalleryFragment
import setup.ActivitySetup

class PhotoGalleryActivity : CallHost(R.layout.activity_actionbar_frame) {

    override fun usesActionBar(): Boolean {
        ActionBarHelper.enable()
        return true
    }

    /**
     * A null intent, a missing "user" extra and a value of 0 all reach the error branch, because 0
     * is the default and takeIf rejects it.
     */
    fun handleIntent(intent: Intent?) {
        intent
            ?.getIntExtra("user", 0)
            ?.takeIf { it != 0 }
            ?.also { userId ->
                show(PhotoGalleryFragment().apply { args = userId })
            }
            ?: run {
                logger.error("No user id.")
                finish()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        components.add(ActionBarComponent(this))
        if (savedInstanceState == null) {
            handleIntent(intent)
            ActivitySetup.setUp(this, true)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }
}
