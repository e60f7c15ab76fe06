package app.menu

import android.app.Activity
import android.content.Context
import app.binding.ValueHolder
import toolbar.ToolbarHelper

/**
 * Shows a text in the action bar of the activity context belongs to: line 1 is the title, any
 * other line the subtitle.
 */
class ContextMenuAdapter(context: Context?, line: Int) : ValueHolder<String?> {
    /**
     * A context that is not an Activity gives the helper null.
     */
    private val toolbar = ToolbarHelper(context as? Activity, line)

    override var value: String? = null
        set(text) {
            field = text
            // Null text goes to the toolbar as well.
            toolbar.setTitle(text)
        }
}
