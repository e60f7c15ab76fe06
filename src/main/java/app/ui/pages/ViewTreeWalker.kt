package app.ui.pages

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Visits a view and every view below it.
 */
class ViewTreeWalker(root: View?) {
    private val start = root

    /**
     * Runs action on view and then on each of its descendants, parents before children; a walker
     * made for no view walks nothing.
     */
    fun walk(view: View, action: (View) -> Unit) {
        if (start == null) return
        action(view)
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) walk(view.getChildAt(index), action)
        }
    }
}

/**
 * Takes the adapter off every list, so the adapters stop following their sources and let their
 * rows go.
 */
val detachAction: (View) -> Unit = { view ->
    if (view is RecyclerView) view.adapter = null
}
