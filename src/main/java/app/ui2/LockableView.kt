/*
 * A ViewVisibility whose view and followers are enabled only while the requested state is true and
 * no lock is held. acquireAll adds a token and returns a release that removes it. updateEnabled
 * runs when the first lock is taken and after the last lock is released. isEnabled is open, so
 * subclasses can add conditions to it.
 */
package app.ui2

import android.view.View
import app.visibility.Visibility

open class LockableView(private val lockedView: View, visibleVisibility: Int = View.GONE):
    ViewVisibility(lockedView, visibleVisibility), Visibility {
    private val pendingLocks = ArrayList<Any>()
    /**
     * The enabled state asked for, as setEnabled sets it; the JVM names keep it apart from
     * setEnabled.
     */
    @get:JvmName("enabledState")
    @set:JvmName("enabledState")
    var enabled = lockedView.isEnabled
        set(value) {
            field = value
            updateEnabled()
        }

    override fun acquireAll(): () -> Unit {
        val token = Any()
        pendingLocks.add(token)
        // Only the first lock changes the outcome; further locks leave the view disabled as it
        // already is.
        if (pendingLocks.size == 1) {
            updateEnabled()
        }

        return {
            pendingLocks.remove(token)
            if (pendingLocks.isEmpty()) {
                updateEnabled()
            }
        }
    }

    open fun isEnabled(): Boolean {
        return enabled
    }

    fun updateEnabled() {
        lockedView.isEnabled = isEnabled() && pendingLocks.isEmpty()
        // Followers get the same result as the main view.
        views?.forEach { it.isEnabled = isEnabled() && pendingLocks.isEmpty()}
    }

    override fun setEnabled(value: Boolean) {
        enabled = value

        updateEnabled()
    }

    override fun refresh() = updateEnabled()
}
