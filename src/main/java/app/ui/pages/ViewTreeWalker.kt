package app.ui.pages

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Visits the views of the hierarchy under root.
 */
@Suppress("UNUSED_PARAMETER")
class ViewTreeWalker(root: View?) {

    /**
     * Runs action on view and then on each of its descendants, parents before children.
     */
    fun walk(view: View, action: (View) -> Unit) {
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
