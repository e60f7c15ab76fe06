/*
 * Builds an Android menu from nested MenuItem entries and sends clicks back as subject and action
 * pairs. addMenuItems adds a plain item for each leaf and a submenu for each entry with children,
 * recursing into the children. It returns id and item pairs for the leaves only. The caller keeps
 * these as a map for onItemClick, which looks up the clicked id and pushes the entry's subject and
 * action into menuTree, seen from outside as menuRoot.
 */
package ui.menu

import android.content.Context
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import app.binding.PairBinder
import app.state2.BiEventHandlers

open class MenuBuilder<Subject, Action>(private val context: Context) {
    private val menuTree = BiEventHandlers<Subject, Action?>()
    val menuRoot: PairBinder<Subject, Action?> = menuTree

    /**
     * Shared by every call on this builder and incremented before use, so the first id is 1 and
     * ids keep rising across menus.
     */
    private var nextMenuId = 0
    fun addMenuItems(menu: Menu, item: MenuItem<Subject, Action>): List<Pair<Int, MenuItem<Subject, Action>>> {
        nextMenuId++
        val titleColor = ResourcesCompat.getColor(context.resources, item.titleColor, null)
        val colorTitle = SpannableString(item.title)
        colorTitle.setSpan(ForegroundColorSpan(titleColor), 0, colorTitle.length, 0)
        val icon = context.resources.getDrawable(item.iconRes, null)
        // The icon takes the same color as the title.
        icon?.setTint(titleColor)
        val children = item.children
        // Example: a root with two leaf children takes id 1 as a submenu and the children take ids
        // 2 and 3. The result holds only (2, child) and (3, child), so a click on the submenu
        // header finds no entry.
        return if(children.isNullOrEmpty()) {
            // The id also serves as the order value, so items appear in the order they were added.
            menu.add(Menu.NONE, nextMenuId, nextMenuId, colorTitle).setIcon(icon)
            val result = listOf(Pair(nextMenuId, item))
            result
        } else {
            val submenu = menu.addSubMenu(Menu.NONE, nextMenuId, nextMenuId, colorTitle)
            submenu.setIcon(icon)
            // The fold collects the leaf pairs of all descendants in child order, depth first.
            val result = children.fold(mutableListOf<Pair<Int, MenuItem<Subject, Action>>>()) { results, child ->
                results.addAll(addMenuItems(submenu, child))
                results
            }
            result
        }
    }

    class MenuItem<Subject, Action>(
        val subject: Subject,
        val action: Action?,
        @DrawableRes val iconRes: Int,
        val title: String,
        @ColorRes val titleColor: Int,
        val children: List<MenuItem<Subject, Action>>? = null
    )

    /**
     * Tells menuRoot of the entry behind the clicked menu item, looked up in items, the pairs
     * addMenuItems returned; returns whether the item was one of them.
     */
    fun onItemClick(items: Map<Int, Any?>, menuItem: android.view.MenuItem): Boolean {
        /**
         * The map values are cast back without a type check on Subject or Action, so the map must
         * come from this builder's addMenuItems.
         */
        @Suppress("UNCHECKED_CAST")
        val item = items[menuItem.itemId] as? MenuItem<Subject, Action> ?: return false
        menuTree.acceptPair(item.subject, item.action)
        return true
    }
}
