package adapter

import android.view.View
import app.ui.fragment.DestroyableActions
import display.LayoutDisplay

/**
 * One layout for every item, bound by binder.
 */
class ItemLayout<Item : Any>(
	layoutId: Int,
	binder: (View, Item) -> DestroyableActions,
) : LayoutDisplay<Item>(0, layoutId, binder, 1)
