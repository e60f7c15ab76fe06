/*
 * Passes visibility, enabled state, refresh and locks on to a list of Visibility children.
 * acquireAll takes a lock on each child and returns a GroupAction that releases them in the same
 * order. The second constructor wraps plain views in LockableView. The starting visible value is
 * stored but not pushed to the children.
 */
package app.ui2

import android.view.View
import app.visibility.Visibility

open class VisibilityGroup(
    private val children: List<Visibility>,
    visible: Boolean = true
) : Visibility {
    constructor(views: List<View>, visibleVisibility: Int = View.GONE, shown: Boolean = true, enabled: Boolean = true)
    : this(
        views.map {
            // Each child's shown and enabled state is set here, because the group's initial
            // visible value never reaches its children.
            LockableView(it, visibleVisibility).apply {
                visible = shown
                setEnabled(enabled)
            }
        },
        shown
    )

    override fun acquireAll(): () -> Unit {
        val list = ArrayList<() -> Unit>(children.size)
        for (child in children) {
            list.add(child.acquireAll())
        }
        return GroupAction(list)
    }

    override fun setEnabled(value: Boolean) {
        for (child in children) {
            child.setEnabled(value)
        }
    }

    override fun refresh() {
        for (child in children) {
            child.refresh()
        }
    }

    class GroupAction(private val actions: List<() -> Unit>) : () -> Unit {
        override fun invoke() {
            for (action in actions) {
                action()
            }
        }
    }

    override var visible = visible
        set(value) {
            field = value

            for (child in children) {
                child.visible = value
            }
        }
}
