package app.adapter.holder

import android.view.View
import app.ui.fragment.DestroyableActions
import display.LayoutDisplay

/**
 * Inflates layout for every item and hands the view and item to holderFactory for the row's
 * presenter, destroyed with the row.
 */
class ViewHolderFactory<Item : Any>(
    layout: Int,
    holderFactory: (View, Item) -> DestroyableActions,
) : LayoutDisplay<Item>(0, layout, holderFactory, 1)
