package app.ui.pages

import android.view.View
import app.ui.fragment.DestroyableActions
import display.LayoutDisplay

/**
 * Inflates layout for every item and binds it through the presenter binder makes for that view
 * and item.
 */
class LayoutFactory<Item : Any>(
    binder: (View, Item) -> DestroyableActions,
    layout: Int,
) : LayoutDisplay<Item>(0, layout, binder, 1)
