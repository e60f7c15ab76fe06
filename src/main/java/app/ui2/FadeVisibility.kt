/*
 * Fades a view in or out and publishes the settled state through visibilityFlow. Only one fade
 * runs at a time. A change to visible during a fade is only recorded. When the fade ends,
 * FadeListener either starts the opposite fade, if visible no longer matches its target, or sets
 * the final visibility and pushes the value to visibilityState.
 */
package app.ui2

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import app.binding.ValueSource
import app.state2.StateHolder
import app.visibility.ProfileSection

open class FadeVisibility(private val view: View, fadeInDuration: Long, fadeOutDuration: Long, private val hiddenVisibility: Int = View.GONE) : ProfileSection {
    private val fadeInAnimation = AlphaAnimation(0f, 1f).apply {
        duration = fadeInDuration
        // Keeps the end alpha after the fade, so the view stays transparent or opaque instead of
        // jumping back.
        isFillEnabled = true
        fillAfter = true

        setAnimationListener(FadeListener(true))
    }

    private val fadeOutAnimation = AlphaAnimation(1f, 0f).apply {
        duration = fadeOutDuration
        isFillEnabled = true
        fillAfter = true

        setAnimationListener(FadeListener(false))
    }

    /**
     * Updated only when a fade settles, not when visible is set, so observers never see a state
     * that is still mid-fade.
     */
    private val visibilityState = StateHolder<Boolean>(view.visibility == View.VISIBLE)
    val visibilityFlow: ValueSource<Boolean> = visibilityState
    private var animating = false

    override var visible: Boolean = view.visibility == View.VISIBLE
        set(value) {
            if (value == field) {
                return
            }

            field = value

            // While a fade runs, the new value waits in the field for FadeListener to act on it.
            if (!animating) {
                animateTo(value)
            }
        }

    private fun animateTo(value: Boolean) {
        animating = true

        // Set before either fade, so a fade-out is drawn on a visible view.
        view.visibility = View.VISIBLE
        if (value) {
            view.startAnimation(fadeInAnimation)
        } else {
            view.startAnimation(fadeOutAnimation)
        }
    }

    inner class FadeListener(private val shownTarget: Boolean) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}
        override fun onAnimationRepeat(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) {
            if (shownTarget == visible) {
                animating = false

                view.visibility = if (shownTarget) View.VISIBLE else hiddenVisibility

                visibilityState.value = visible
            } else {
                // Example: hiding and then showing again during the fade-out leaves visible true,
                // so a fade-in starts here and animating stays true.
                animateTo(!shownTarget)
            }
        }
    }
}
