/*
 * Passes every change of visible on to all children. The init block copies the first child's state
 * into the group, so all children match it; with no children, visible stays true.
 */
package app.ui2

import app.visibility.ProfileSection

class ArrayVisibilityGroup(
    private vararg val children: ProfileSection
) : ProfileSection {
    override var visible = true
        set(value) {
            field = value

            for (child in children) {
                child.visible = value
            }
        }

    init {
        // Align every child with the first one.
        children.getOrNull(0)?.let { visible = it.visible }
    }
}
