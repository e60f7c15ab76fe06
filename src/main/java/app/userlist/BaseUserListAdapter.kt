/*
 * Adapts a RecyclerView of users to the list style held in local settings. Once attached, it
 * follows the settings tracker. Each time the style differs from the last one seen, it clears the
 * item decorations, builds a GridSetup with that style's minimum item width and spacing, and
 * redraws every item. The current style picks both the view type and the row layout, so the
 * subclass only builds a holder from the given layout. Detaching ends the subscription and forgets
 * the style, so the next attach starts over.
 */
package app.userlist

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import adapter.ItemViewHolder
import androidx.recyclerview.widget.RecyclerView
import app.binding.ValueHolder
import app.delegate.AdapterDelegate
import app.grid.GridSetup
import app.host.Bridge
import app.profile3.User
import app.visibility.ProfileSection
import app.textfield.TextViewBinding
import app.ui2.ViewVisibility
import love.magicmirror.R
import settings.ListStyle

/**
 * This abstract base class handles grid layout sizing across different list styles,
 * changing view type and layout when the style changes, and binding and unbinding views.
 */
abstract class BaseUserListAdapter(
	private val interactor: Bridge,
	private val onItemClick: (GridSetup.GridMetrics) -> Unit
) : AdapterDelegate<User> {

	/** Create a View holder for an item in the user list. */
	abstract fun createViewHolder(group: ViewGroup, layoutId: Int, onClick: (User) -> Unit): ItemViewHolder<User>

	@SuppressLint("NotifyDataSetChanged")
	override fun onAttachedToRecyclerView(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>) {
		styleSubscription = interactor.core.localSettingsTracker.subscribe { settings ->
			val style = settings.listStyle
			// listStyle starts as null, so the first non-null style seen rebuilds the grid, and
			// later values with the same style do nothing.
			if (style != listStyle) {
				listStyle = style
				// Clears the earlier decorations before the new grid is set up, so they do not
				// pile up across style changes.
				recyclerView.removeAllItemDecorations()
				GridSetup(
					recyclerView,
					minItemSize = when (style) {
						ListStyle.Small -> R.dimen.user_item_small_min_width
						ListStyle.Medium -> R.dimen.user_item_medium_min_width
						ListStyle.Large -> R.dimen.user_item_large_min_width
					},
					spacing = when (style) {
						ListStyle.Small -> R.dimen.user_item_small_list_spacing
						ListStyle.Medium -> R.dimen.user_item_medium_list_spacing
						ListStyle.Large -> R.dimen.user_item_large_list_spacing
					}
				).whenLaidOut(onItemClick)
				// A full refresh is needed because every item's view type changes with the style,
				// so RecyclerView must create new holders with the new layout.
				adapter.notifyDataSetChanged()
			}
		}
	}

	override fun onDetachedFromRecyclerView(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>) {
		recyclerView.removeAllItemDecorations()
		// Calling the stored function ends the subscription. listStyle is reset so that a later
		// attach rebuilds the grid on its first settings value.
		styleSubscription?.invoke()
		styleSubscription = null
		listStyle = null
	}

	/**
	 * Lets the holder release what it bound before it is reused for another user.
	 */
	override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
		(holder as ItemViewHolder<User>).unbind()
	}

	private var styleSubscription: (() -> Unit)? = null
	protected var listStyle: ListStyle? = null

	/**
	 * The style's ordinal is the view type, with Medium used while no style is known. For example,
	 * a switch from Medium to Large changes the type, so pooled Medium holders are not reused for
	 * Large rows.
	 */
	override fun getItemViewType(item: User) = (listStyle ?: ListStyle.Medium).ordinal

	override fun onCreateViewHolder(group: ViewGroup, viewType: Int, onClick: (User) -> Unit): RecyclerView.ViewHolder {
		// The layout comes from listStyle rather than from viewType, but both derive from
		// listStyle and so agree.
		val layoutId = when (listStyle ?: ListStyle.Medium) {
			ListStyle.Small -> R.layout.user_list_small_item
			ListStyle.Medium -> R.layout.user_list_medium_item
			ListStyle.Large -> R.layout.user_list_large_item
		}
		return createViewHolder(group, layoutId, onClick)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: User) {
		(holder as ItemViewHolder<User>).bind(item)
	}

	private fun RecyclerView.removeAllItemDecorations() {
		// Always removes index 0, since each removal shifts the remaining decorations down until
		// the count reaches zero.
		while (itemDecorationCount != 0) {
			removeItemDecorationAt(0)
		}
	}

	/**
	 * Either view may be absent from a layout. The result writes to whichever views exist and
	 * reads the first one's text, falling back to the second.
	 */
	protected fun bindTextProperty(layout: View, smallId: Int, alternateId: Int, clearOnZero: Boolean = false): ValueHolder<String?> {
		return DualTextProperty(
			layout.findViewById<TextView>(smallId)?.let { TextViewBinding(it, clearOnZero = clearOnZero) },
			layout.findViewById<TextView>(alternateId)?.let { TextViewBinding(it, clearOnZero = clearOnZero) }
		)
	}

	protected fun bindSingleTextProperty(view: View, viewId: Int, clearOnZero: Boolean = false): ValueHolder<String?>? {
		return view.findViewById<TextView>(viewId)?.let {
			TextViewBinding(it, clearOnZero = clearOnZero)
		}
	}

	/**
	 * Returns null when the layout has no view with that id.
	 */
	protected fun findVisibilityProperty(view: View, viewId: Int): ProfileSection? {
		return view.findViewById<View>(viewId)?.let {
			ViewVisibility(it, View.GONE)
		}
	}

	/**
	 * The visibility of the view with viewId inside this view, or null when the layout has none.
	 */
	@JvmName("findViewVisibilityProperty")
	protected fun View.findVisibilityProperty(viewId: Int): ProfileSection? =
		findVisibilityProperty(this, viewId)

	/**
	 * The visibility of the view with viewId, or null when the layout has none.
	 */
	protected fun bindVisibilityProperty(view: View, viewId: Int): ViewVisibility? =
		view.findViewById<View>(viewId)?.let { ViewVisibility(it, View.GONE) }

	/** Reads the text of the first view that has one and writes to both views. */
	private class DualTextProperty(
		private val first: TextViewBinding?,
		private val second: TextViewBinding?
	) : ValueHolder<String?> {
		override var value: String?
			get() = first?.currentText ?: second?.currentText
			set(s) {
				first?.value = s
				second?.value = s
			}
	}
}
