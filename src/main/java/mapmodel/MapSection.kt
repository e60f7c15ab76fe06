package mapmodel

import app.binding.MutableValue

/**
 * A map on screen as its view model sees it: the camera's center and zoom, which either side may
 * change, and ready, set when the camera starts moving and cleared when it settles.
 */
interface MapSection {
    val center: MutableValue<Coordinate>
    val zoom: MutableValue<Float>
    /**
     * Other members read this to know whether the camera is still moving.
     */
    val ready: MutableValue<Boolean>

    data class Coordinate(val lat: Double, val lng: Double)
}
