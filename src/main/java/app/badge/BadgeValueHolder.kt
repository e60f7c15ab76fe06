/*
 * Binds a nullable count to a Material badge. Null clears the number and hides the badge, and any
 * other value shows it, but the number itself is written only when the visible flag given at
 * construction is true. The secondary constructor fetches and styles the menu item's badge, and
 * init hides it so nothing shows until a non-null value arrives.
 */
package app.badge

import android.content.res.Resources
import app.binding.ValueHolder
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView

class BadgeValueHolder(
    private val badge: BadgeDrawable,
    private val visible: Boolean
) : ValueHolder<Int?> {

    constructor(
        menu: BottomNavigationView, id: Int, visible: Boolean,
        backgroundColor: Int?, borderColor: Int?
    ) : this(
        createBadge(menu, id, backgroundColor, borderColor), visible
    )

    init {
        badge.setVisible(false, false)
        badge.setVisible(false)
        badge.alpha = 0
    }

    override var value: Int? = null
        set(value) {
            // Setting the same value again does nothing, so 3 followed by 3 touches the badge
            // once.
            if (value != field) {
                field = value
                if (value != null) {
                    if (visible) {
                        badge.number = value
                    }
                } else {
                    // clear the number shown on the badge
                    badge.clearNumber()
                    badge.invalidateSelf()
                }
                // This local shadows the constructor flag and means only that a value is present,
                // so with the flag false a value of 5 still shows the badge without writing 5 to
                // it.
                val visible = value != null
                badge.setVisible(visible, false)
                badge.setVisible(visible)
                badge.alpha = if (visible) 255 else 0
            }
        }

    companion object {

        private fun createBadge(
            menu: BottomNavigationView, id: Int,
            backgroundColor: Int?, borderColor: Int?
        ): BadgeDrawable {
            val badge = menu.getOrCreateBadge(id)
            return applyBadgeStyle(badge, menu.resources, backgroundColor, borderColor)
        }

        /**
         * Both ids are color resources resolved without a theme, and a null id leaves that color
         * unchanged; the second id sets the badge text color.
         */
        fun applyBadgeStyle(
            badge: BadgeDrawable, res: Resources,
            backgroundColor: Int?, borderColor: Int?
        ): BadgeDrawable {
            if (backgroundColor != null) {
                badge.backgroundColor = ResourcesCompat.getColor(res, backgroundColor, null)
            }
            if (borderColor != null) {
                badge.badgeTextColor = ResourcesCompat.getColor(res, borderColor, null)
            }
            return badge
        }
    }
}
