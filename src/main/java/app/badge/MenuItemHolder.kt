package app.badge

import android.view.MenuItem
import app.control.IconView

class MenuItemHolder : IconView {

    private var visibleOverride: Boolean? = null
    private var enabledOverride: Boolean? = null

    private var pendingUpdates = emptyList<() -> Unit>()

    override var visible: Boolean
        get() {
            // An explicit override wins; without one the item's state is used, and with no item it
            // counts as visible.
            return visibleOverride ?: item?.isVisible ?: true
        }
        set(value) {
            visibleOverride = value
            // The override is kept so it still applies when item is null or replaced later.
            item?.isVisible = value
        }

    override fun setEnabled(value: Boolean) {
        enabledOverride = value
        item?.isEnabled = value
    }

    override fun addUpdate(update: () -> Unit): () -> Unit {
        // The returned function removes this update again.
        pendingUpdates += update
        return { pendingUpdates -= update }
    }

    override fun observe(): () -> Unit {
        TODO()
    }

    var item: MenuItem? = null
}
