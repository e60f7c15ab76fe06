/*
 * Gives the inherited visible-rect logic a fixed view chosen by the caller.
 */
package app.hint

import android.view.View

class ViewWrapperAnchor(private val view: View) : AbstractVisibleRectState() {
    override fun getView(): View? = view
}
