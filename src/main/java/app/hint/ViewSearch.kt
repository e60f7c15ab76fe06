package app.hint

import android.view.View
import android.view.ViewGroup

/**
 * Finds this view or the first of its descendants, depth first, that is a [T] and matches
 * [predicate]; null when none does.
 */
inline fun <reified T : View> View.any(noinline predicate: T.() -> Boolean = { true }): T? =
	findView(T::class.java, predicate)

/**
 * Same as [any], with the view class given.
 */
fun <T : View> View.findView(type: Class<T>, predicate: T.() -> Boolean): T? {
	// This view is tested before its children, so a matching ancestor wins over any match inside
	// it.
	if (type.isInstance(this)) {
		val view = type.cast(this)!!
		if (view.predicate()) {
			return view
		}
	}
	if (this is ViewGroup) {
		// Children go in index order, and the first subtree with a match ends the search.
		for (index in 0 until childCount) {
			val found = getChildAt(index).findView(type, predicate)
			if (found != null) {
				return found
			}
		}
	}
	return null
}
