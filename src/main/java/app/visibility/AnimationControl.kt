package app.visibility

import app.binding.MutableValue

/**
 * A loading animation: animate asks for it to run, animationActive tells whether a run is in
 * progress.
 */
interface AnimationControl : ProfileSection {
    var animate: Boolean

    val animationActive: MutableValue<Boolean>
}
