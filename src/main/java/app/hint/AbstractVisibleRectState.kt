/*
 * Exposes a view's global visible rectangle as an observable value by polling on the main thread
 * while anyone observes. The first observer starts polling, and removing the last one cancels
 * pending posts. Listeners hear only actual changes.
 */
package app.hint

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import app.binding.MutableValue
import polling.VisibilityPoller

abstract class AbstractVisibleRectState: MutableValue<Rect?> {
	private var listeners = emptyList<(Rect?) -> Unit>()

	private val handler = Handler(Looper.getMainLooper())

	private var visibleRect: Rect? = null
	override var value: Rect?
		get() = visibleRect
		set(value) {
			if (value != visibleRect) {
				visibleRect = value
				for (listener in listeners)
					listener(value)
			}
		}

	abstract fun getView(): View?

	fun pollVisibleRect() {
		if (listeners.isNotEmpty()) {
			val rect = getView()?.run { Rect().also { getGlobalVisibleRect(it) } }
			// Poll less often while the visible rect stays the same and is not empty
			val delay = if (rect != null && rect == visibleRect && rect.left != rect.right && rect.top != rect.bottom) 1000 else 100

			// The next poll is posted before the value is published, so a listener that
			// unsubscribes during the update also cancels that post.
			handler.postDelayed(VisibilityPoller(this), delay.toLong())
			value = rect
		}
	}

	override fun observe(update: (Rect?) -> Unit): () -> Unit {
		listeners += update

		if (listeners.size == 1)
			pollVisibleRect()

		// A new observer gets the current rect at once, even when it is null.
		update(visibleRect)

		return {
			listeners -= update

			if (listeners.isEmpty())
				handler.removeCallbacksAndMessages(null)
		}
	}
}
