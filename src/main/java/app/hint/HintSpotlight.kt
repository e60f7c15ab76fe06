/*
 * Draws a hint inside a container: a spotlight circle placed over a target rect read from an
 * observable source, with the hint's icon, title, text and dismiss button. Turning visible on
 * subscribes to the rect, and each change recomputes an anchor and then fades in, replaces or
 * fades out the inflated layout. Of the IconView members, setEnabled, acquireAll and refresh
 * throw; addListener only stores callbacks in listeners.
 */
package app.hint

import android.graphics.Point
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.MutableValue
import app.state2.whenEqual
import app.ui2.FadeVisibility
import app.bindable.IconView
import love.magicmirror.R
import kotlin.math.sqrt

class HintSpotlight(
	private val targetRectSource: MutableValue<Rect?>,
	private val container: FrameLayout,
	private val hintType: HintManager.HintType
): IconView {
	private val spotlightPadding = container.resources.getDimensionPixelSize(R.dimen.hint_spotlight_padding)
	var listeners = emptyList<() -> Unit>()

	/**
	 * Cancels the current rect subscription; it is replaced each time visible turns on.
	 */
	private var unsubscriber: (() -> Unit)? = null
	private var currentSpotlight: Pair<View, FadeVisibility>? = null

	override var visible = false
		set(value) {
			// The spotlight is updated right away from the current rect, and only while visible
			// does a rect change trigger another update.
			if (value != field) {
				field = value

				updateSpotlight()

				unsubscriber?.invoke()
				if (value)
					unsubscriber = targetRectSource.observe { updateSpotlight() }
			}
		}

	/**
	 * Anchor drawn last, or null when nothing is shown; comparing it with the new anchor chooses
	 * create, remove or replace.
	 */
	private var lastAnchor: AnchorDescription? = null

	override fun addListener(update: () -> Unit): () -> Unit {
		listeners += update
		return { listeners -= update }
	}

	var listenerRemover: () -> Unit
		get() = throw UnsupportedOperationException()
		set(_) = throw UnsupportedOperationException()

	override fun setEnabled(value: Boolean): Unit =
		throw UnsupportedOperationException()

	override fun acquireAll(): () -> Unit = throw UnsupportedOperationException()

	override fun refresh(): Unit = throw UnsupportedOperationException()

	data class AnchorDescription(val spotlight: Point, val spotlightDiameter: Int, val drawBelow: Boolean, val wide: Boolean)

	private fun createSpotlightView(anchor: AnchorDescription, fadeIn: Boolean): Pair<View, FadeVisibility> {
		// Below is chosen when more space lies under the target; wide picks the wide variant of
		// either layout.
		val layout = when {
			anchor.drawBelow ->
				if (anchor.wide)
					R.layout.hint_below_wide
				else
					R.layout.hint_below

			anchor.wide ->
				R.layout.hint_above_wide
			else ->
				R.layout.hint_above
		}
		val spotlightView = LayoutInflater.from(container.context).inflate(layout, container, false)
		val spotlight = spotlightView.findViewById<View>(R.id.spotlight)
		val params = spotlight.layoutParams as ConstraintLayout.LayoutParams
		params.width = anchor.spotlightDiameter
		// The margins centre the circle on the anchor point: a 60 px circle at (100, 40) gets left
		// and top margins of 70 and 10.
		params.leftMargin = anchor.spotlight.x - anchor.spotlightDiameter / 2
		params.height = anchor.spotlightDiameter
		params.topMargin = anchor.spotlight.y - anchor.spotlightDiameter / 2
		spotlight.layoutParams = params

		spotlightView.findViewById<ImageView>(R.id.icon).setImageResource(hintType.iconId)
		spotlightView.findViewById<TextView>(R.id.title).setText(hintType.titleId)
		spotlightView.findViewById<TextView>(R.id.text).setText(hintType.textId)
		spotlightView.findViewById<View>(R.id.dismiss).setOnClickListener(ActionClickAdapter(this))

		// A first appearance starts GONE and is faded in by the caller, while a replacement for a
		// moved anchor appears VISIBLE at once.
		spotlightView.visibility = if (fadeIn) View.VISIBLE else View.GONE

		container.addView(spotlightView)
		return Pair(spotlightView, FadeVisibility(spotlightView, fadeInDuration = 500, fadeOutDuration = 500))
	}

	private fun updateSpotlight() {
		val anchor = if (visible) computeAnchor() else null

		if (lastAnchor == null && anchor != null) {
			currentSpotlight = createSpotlightView(anchor, false).also { it.second.visible = true }
		} else if (lastAnchor != null && anchor == null) {
			currentSpotlight?.let {
				it.second.visible = false
				// Removal waits for visibilityFlow to become false, letting the fade-out play
				// first.
				it.second.visibilityFlow.whenEqual(false) {
					container.removeView(it.first)
				}
			}
			currentSpotlight = null
		} else if (lastAnchor != null && anchor != null && lastAnchor != anchor) {
			currentSpotlight?.let {
				// A changed anchor swaps views without any fade-out.
				container.removeView(it.first)
			}
			currentSpotlight = createSpotlightView(anchor, true)
		}

		lastAnchor = anchor
	}

	private fun computeAnchor(): AnchorDescription? {
		val targetRect = targetRectSource.value

		// A missing or empty target rect, or an empty container, yields no anchor, which hides the
		// spotlight.
		if (targetRect == null || targetRect.left == targetRect.right || targetRect.top == targetRect.bottom)
			return null

		val containerRect = Rect()

		container.getGlobalVisibleRect(containerRect)

		if (containerRect.left == containerRect.right || containerRect.top == containerRect.bottom)
			return null

		val containerWidth = containerRect.right - containerRect.left
		val containerHeight = containerRect.bottom - containerRect.top

		// Example: a target from 100 to 150 in a container from 0 to 800 has 100 px above and 650
		// px below, so it draws below.
		val drawBelow = targetRect.top - containerRect.top < containerRect.bottom - targetRect.bottom
		// Wide means the target is more than half the container's width or more than twice as wide
		// as it is tall.
		val wide = containerWidth < (targetRect.right - targetRect.left) * 2 || (targetRect.right - targetRect.left) > (targetRect.bottom - targetRect.top) * 2

		// Edges are converted to container coordinates and clamped into it, so parts outside the
		// container do not enlarge the spotlight.
		val left = clamp(targetRect.left - containerRect.left, 0, containerWidth)
		val right = clamp(targetRect.right - containerRect.left, 0, containerWidth)
		val top = clamp(targetRect.top - containerRect.top, 0, containerHeight)
		val bottom = clamp(targetRect.bottom - containerRect.top, 0, containerHeight)

		val height = bottom - top

		val spotlight = Point((left + right) / 2, (top + bottom) / 2)
		// Example: a wide target gets a diameter equal to its clamped height plus padding; a 40×90
		// target gets the square root of 3600, which is 60, plus twice the padding.
		val diameter = if (wide) 
			height + spotlightPadding * 2
		else
			sqrt(((right - left) * height).toFloat()).toInt() + spotlightPadding * 2

		return AnchorDescription(spotlight, diameter, drawBelow, wide)
	}

	private fun clamp(value: Int, min: Int, max: Int): Int =
		when {
			value < min -> min
			value > max -> max
			else -> value
		}
}
