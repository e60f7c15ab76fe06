/*
 * Sets a view and an optional list of follower views to VISIBLE or hiddenVisibility together.
 * Every method that replaces or adds followers goes through assignViews, which also brings the
 * followers into line with the current state.
 */
package app.ui2

import android.view.View
import app.visibility.ProfileSection

open class ViewVisibility(val view: View, private val hiddenVisibility: Int = View.GONE): ProfileSection {
    var views: List<View>? = null

    fun assignViews(list: List<View>) {
        // Copied, so later changes to the caller's list do not change which views follow.
        views = ArrayList(list)
        for (view in views!!) {
            view.visibility =
                if (visible) View.VISIBLE
                else hiddenVisibility
        }
    }

    fun linkViews(list: List<View>) = assignViews(list)

    fun setLinkedViews(list: List<View>) = assignViews(list)

    @JvmName("setFollowingViews")
    fun setViews(list: List<View>) = assignViews(list)

    /**
     * Adds views to those already following the main view.
     */
    fun addViews(list: List<View>) = assignViews(views.orEmpty() + list)

    fun addLinkedViews(list: List<View>) = addViews(list)

    override var visible: Boolean
        get() = view.visibility == View.VISIBLE
        set(value) {
            val newVisibility =
                if (value) View.VISIBLE
                else hiddenVisibility
            view.visibility = newVisibility
            views?.forEach { it.visibility = newVisibility }
        }
}
