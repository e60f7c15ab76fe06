package app.badge

import android.content.res.Resources
import app.binding.ValueHolder
import com.google.android.material.bottomnavigation.BottomNavigationView

class BadgeValueHolder(
    private val badge: f9.a_2,
    private val visible: Boolean
) : ValueHolder<Int> {

    constructor(
        menu: BottomNavigationView, id: Int, visible: Boolean,
        backgroundColor: Int?, borderColor: Int?
    ) : this(
        createBadge(menu, id, backgroundColor, borderColor), visible
    )

    init {
        // Starts hidden with alpha 0 until a non-null value arrives.
        badge.setVisible(false, false)
        badge.s.u = false
        badge.alpha = 0
    }

    override var value: Int? = null
        set(value) {
            // Setting the same value again does nothing, so repeated updates cause no redraw.
            if (value != field) {
                field = value
                if (value != null) {
                    if (visible) {
                        // With visible false the badge is still shown but no number is written to
                        // it.
                        badge.n(value)
                    }
                } else {
                    // clear the number shown on the badge
                    badge.s.o = -1
                    badge.r()
                    badge.invalidateSelf()
                }
                // Shadows the constructor flag: here visibility follows only whether a value is
                // set.
                val visible = value != null
                badge.setVisible(visible, false)
                badge.s.u = visible
                badge.alpha = if (visible) 255 else 0
            }
        }

    companion object {

        private fun createBadge(
            menu: BottomNavigationView, id: Int,
            backgroundColor: Int?, borderColor: Int?
        ): f9.a_2 {
            val menuView = menu.m
            // Called both before and after the badge lookup; the order is kept as is.
            menuView.g(id)
            var badge = menuView.B[id]
            // Reuses a badge already stored for this id so each menu item has only one.
            if (badge == null) {
                badge = f9.a_2.b(menuView.context)
                menuView.B.put(id, badge)
            }
            menuView.g(id)
            val child = menuView.q?.firstOrNull { it.id == id }
            child?.setBadge(badge)
            // Colors left null keep the badge's existing colors.
            return applyBadgeStyle(badge, menu.resources, backgroundColor, borderColor)
        }

        fun applyBadgeStyle(
            badge: f9.a_2, res: Resources,
            backgroundColor: Int?, borderColor: Int?
        ): f9.a_2 {
            // Colors are resource ids resolved against res, so each null argument leaves that
            // color unchanged.
            if (backgroundColor != null) {
                badge.h(f0.h_2.a(res, backgroundColor, null))
            }
            if (borderColor != null) {
                badge.j(f0.h_2.a(res, borderColor, null))
            }
            return badge
        }
    }
}
