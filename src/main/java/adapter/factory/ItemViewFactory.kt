package adapter.factory

import android.view.View
import adapter.ItemViewHolder
import app.ui.fragment.DestroyableActions
import display.LayoutDisplay

/**
 * Inflates layoutId for every item and hands the view and item to create for its presenter.
 */
class ItemViewFactory<Item : Any>(
	layoutId: Int,
	create: (View, Item) -> DestroyableActions,
) : LayoutDisplay<Item>(0, layoutId, create, 1)
