/*
 * Builds the list-style menu and keeps it in step with the local settings. setupMenu inflates the
 * menu and attaches a click listener to the root item and to each style item. It then subscribes
 * to the settings, so the selected style's item is tinted with the primary colour and its icon is
 * shown on the root item, while the other items use the normal text colour. destroy, or a later
 * setupMenu, ends that subscription.
 */
package app.userlist

import android.content.Context
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.content.res.ResourcesCompat
import app.host.Bridge
import love.magicmirror.R
import settings.ListStyle

class ListStyleMenu(val context: Context, val interactor: Bridge) {
	private lateinit var rootMenu: MenuItem
	private lateinit var subMenus: Map<ListStyle, MenuItem>

	fun setupMenu(menu: Menu) {
		MenuInflater(context).inflate(R.menu.user_list, menu)

		rootMenu = menu.findItem(R.id.list_style)
		rootMenu.setOnMenuItemClickListener(ListStyleClickListener(this))

		subMenus = mapOf(
			ListStyle.Small to bindSubMenu(menu, R.id.small_items, ListStyle.Small),
			ListStyle.Medium to bindSubMenu(menu, R.id.medium_items, ListStyle.Medium),
			ListStyle.Large to bindSubMenu(menu, R.id.large_items, ListStyle.Large)
		)

		// Ends any subscription from an earlier setupMenu, so two subscriptions never recolour the
		// same menu.
		styleSubscription?.invoke()
		styleSubscription = interactor.core.localSettingsTracker.subscribe { localSettings ->
			for ((style, item) in subMenus) {
				if (style == localSettings.listStyle) {
					rootMenu.icon = item.icon
					colorMenuItem(item, R.color.colorPrimary)
				} else {
					colorMenuItem(item, R.color.text_primary)
				}
			}
		}
	}

	var styleSubscription: (() -> Unit)? = null

	/**
	 * Stops following the local settings.
	 */
	fun destroy() {
		styleSubscription?.invoke()
		styleSubscription = null
	}

	private fun bindSubMenu(menu: Menu, id: Int, style: ListStyle): MenuItem {
		return menu.findItem(id).apply {
			setOnMenuItemClickListener(SubMenuClickListener(this@ListStyleMenu, style))
		}
	}

	private fun colorMenuItem(item: MenuItem, id: Int) {
		val color = ResourcesCompat.getColor(context.resources, id, null)
		// The title is rebuilt as plain text with one colour span over its whole length, which
		// replaces any earlier colour.
		item.title = SpannableString(item.title.toString()).apply {
			setSpan(ForegroundColorSpan(color), 0, length, 0)
		}
		item.icon?.setTint(color)
	}
}
