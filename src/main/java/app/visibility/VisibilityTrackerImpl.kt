/*
 * Counts acquire and release calls. When the count moves from zero to one or from one to zero, it
 * bumps version and posts a VisibilityUpdate on the main looper after 250 ms. Subscribers are kept
 * in callbacks.
 */
package app.visibility

import android.os.Handler
import android.os.Looper
import app.logging.Logger
import app.store.ValueHolder

class VisibilityTrackerImpl(
    private val logger: Logger
) : VisibilityProvider.VisibilityTracker, ValueHolder<Boolean> {

    var visible: Boolean = false
    private var activeCount: Int = 0
    var version: Long = 0

    private val handler = Handler(Looper.getMainLooper())
    var callbacks = emptyList<(Boolean) -> Unit>()

    override fun observe(m: (Boolean) -> Unit) {
        m(visible)
    }

    override fun subscribe(m: (Boolean) -> Unit): () -> Unit {
        callbacks += m
        // Unlike subscribeWithCurrent, a new subscriber hears the current state only when it is
        // true.
        if (visible) {
            m(true)
        }
        return { callbacks -= m }
    }

    override fun subscribeWithCurrent(m: (Boolean) -> Unit): () -> Unit {
        callbacks += m
        m(visible)
        return { callbacks -= m }
    }

    override fun acquire() {
        activeCount++
        if (activeCount == 1) {
            // acquire, acquire, release leaves the count at one, so only the first acquire posted
            // an update.
            val v = ++version
            handler.postDelayed(VisibilityUpdate(v, this, true), 250)
        }
    }

    override fun release() {
        activeCount--
        if (activeCount == 0) {
            val v = ++version
            handler.postDelayed(VisibilityUpdate(v, this, false), 250)
        }
    }
}
