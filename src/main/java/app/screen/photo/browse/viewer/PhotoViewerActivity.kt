/*
 * Full-screen viewer that shows either a single image by URL or a user's album, with on-screen
 * controls toggled by taps and quick vertical flings. handleIntent picks the fragment: a fresh
 * create adds it with replace false and also shows the controls, while onNewIntent passes replace
 * as true. dispatchTouchEvent hands every touch to gestureDetector before normal dispatch, so
 * gestures are seen even when child views consume the event.
 */
package app.screen.photo.browse.viewer

import android.content.Intent
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import base.CallHost
import controls.ControlsVisibility
import love.magicmirror.R
import app.album.AlbumViewerFragment
import app.album.PhotoViewerFragment
import kotlin.math.abs

class PhotoViewerActivity : CallHost(R.layout.activity_frame) {

    fun handleIntent(intent: Intent?, replace: Boolean) {
        val url = intent?.getStringExtra("url")
        val userId = intent?.getIntExtra("user", 0)?.takeIf { it != 0 }
        val albumId = intent?.getStringExtra("album")
        val imageId = intent?.getStringExtra("image")

        // A "url" extra takes priority over everything else. Otherwise a non-zero "user" and an
        // "album" are both required, while "image" may be null.
        when {
            url != null -> show(PhotoViewerFragment().apply { args = url }, replace)
            userId == null -> {
                logger.error("No user id.")
                finish()
            }
            albumId == null -> {
                logger.error("No album id.")
                finish()
            }
            else -> show(AlbumViewerFragment().apply { args = Triple(userId, albumId, imageId) }, replace)
        }
    }

    /**
     * Assigned in onCreate after super.onCreate; a touch dispatched before that assignment would
     * throw UninitializedPropertyAccessException.
     */
    lateinit var gestureDetector: GestureDetector

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        gestureDetector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    val controlsVisible = ControlsVisibility(this, autoHide = true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            handleIntent(intent, false)
            controlsVisible.set(true)
        }
        gestureDetector = GestureDetector(this, object: GestureDetector.SimpleOnGestureListener() {

            // dispatchTouchEvent ignores the detector's result, so returning false does not stop
            // the tap from reaching the views.
            override fun onSingleTapUp(ev: MotionEvent?): Boolean {
                controlsVisible.set(!controlsVisible.value)
                return false
            }

            // A quick, mostly vertical fling also toggles the controls
            override fun onFling(ev1: MotionEvent?, ev2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                val time = (ev2?.eventTime ?: 0L) - (ev1?.eventTime ?: 0L)
                // Example: velocityX 100 and velocityY 300 give a ratio of 3, so a fling lasting
                // 250 ms toggles the controls. With velocityX 0 the ratio is infinity and passes,
                // but if both velocities are 0 the result is NaN and fails the check.
                if (abs(velocityY) / abs(velocityX) > 2f && time < 300L) {
                    controlsVisible.set(!controlsVisible.value)
                }
                return false
            }
        })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent, true)
    }
}
