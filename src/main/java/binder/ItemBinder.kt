package binder

import android.view.View
import app.ui.fragment.DestroyableActions
import display.LayoutDisplay

/**
 * Inflates layout for every item and binds it through the presenter view makes for that view and
 * item.
 */
class ItemBinder<Item : Any>(
    layout: Int,
    view: (View, Item) -> DestroyableActions,
) : LayoutDisplay<Item>(0, layout, view, 1)
