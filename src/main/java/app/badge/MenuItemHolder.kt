/*
 * Stands in for a menu item that may not be attached yet. Visibility and enabled requests are kept
 * in override fields and written to the item only while one is set. Enabled state also depends on
 * outstanding lock tokens.
 */
package app.badge

import android.view.MenuItem
import app.bindable.IconView

class MenuItemHolder : IconView {

    var visibleOverride: Boolean? = null
    var enabledOverride: Boolean? = null

    var pendingUpdates = emptyList<() -> Unit>()

    override var visible: Boolean
        get() {
            // An explicit override wins, then the attached item, and with neither the item counts
            // as visible.
            return visibleOverride ?: item?.isVisible ?: true
        }
        set(value) {
            visibleOverride = value
            item?.isVisible = value
        }

    override fun setEnabled(value: Boolean) {
        enabledOverride = value
        item?.isEnabled = value
    }

    override fun addListener(update: () -> Unit): () -> Unit {
        pendingUpdates += update
        return { pendingUpdates -= update }
    }

    fun observe(): () -> Unit {
        TODO()
    }

    var item: MenuItem? = null

    private val locks = ArrayList<Any>()

    /**
     * The item stays disabled until every returned release has run.
     */
    override fun acquireAll(): () -> Unit {
        val token = Any()
        locks.add(token)
        refresh()
        return {
            locks.remove(token)
            refresh()
        }
    }

    override fun refresh() {
        // Override false, or any lock still held, disables it; two acquires need both releases.
        item?.isEnabled = (enabledOverride ?: true) && locks.isEmpty()
    }
}
