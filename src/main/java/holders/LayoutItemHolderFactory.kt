package holders

import android.view.View
import display.LayoutDisplay

/**
 * Inflates layoutId for every item and hands the view and item to binder for the row's presenter.
 */
class LayoutItemHolderFactory<Item : Any>(
    layoutId: Int,
    binder: (View, Item) -> Any,
) : LayoutDisplay<Item>(0, layoutId, { view, item -> binder(view, item).asDestroyable() }, 1)
