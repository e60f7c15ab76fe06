// Stand-in for Google Maps `GoogleMap` (needs Google Play services, which Robolectric lacks), with the shrunk member names the app calls: a camera and its listeners.
package com.google.android.gms.maps

import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

/**
 * `a` is the map's delegate, which moves the camera; `a()` is where the camera is.
 */
class GoogleMap internal constructor() {

    fun interface OnCameraMoveStartedListener {
        fun onCameraMoveStarted(reason: Int)
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    @JvmField
    val a: Delegate = Delegate()

    /** getCameraPosition */
    fun a(): CameraPosition = a.position

    /**
     * A move starts at once and tells the move-started listener; the camera arrives and the idle
     * listener hears of it on the main thread after the caller returns, unless stopped first.
     */
    class Delegate internal constructor() {
        internal var position = CameraPosition(LatLng(0.0, 0.0), 0f)
        private var moveStarted: s8.j_2? = null
        private var idle: s8.k_2? = null
        private val handler = Handler(Looper.getMainLooper())
        private var pending: Runnable? = null

        /** moveCamera */
        fun i0(target: CameraPosition) {
            o0()
            moveStarted?.onCameraMoveStarted(REASON_DEVELOPER_ANIMATION)
            position = target
            idle?.onCameraIdle()
        }

        /** animateCamera */
        fun T0(target: CameraPosition) {
            o0()
            moveStarted?.onCameraMoveStarted(REASON_DEVELOPER_ANIMATION)
            // The camera jumps straight to target in one main-thread step; the library's animation
            // passes through positions over time.
            val arrival = Runnable {
                pending = null
                position = target
                idle?.onCameraIdle()
            }
            pending = arrival
            handler.post(arrival)
        }

        /** stopAnimation: the camera stays where it is. */
        fun o0() {
            pending?.let {
                handler.removeCallbacks(it)
                pending = null
                idle?.onCameraIdle()
            }
        }

        /** setOnCameraMoveStartedListener */
        fun G(listener: s8.j_2?) {
            moveStarted = listener
        }

        /** setOnCameraIdleListener */
        fun m0(listener: s8.k_2?) {
            idle = listener
        }
    }

    companion object {
        const val REASON_DEVELOPER_ANIMATION = 3
    }
}
