package holders

import android.view.View
import app.ui.fragment.DestroyableActions
import display.LayoutDisplay

/**
 * Inflates layout for every item and hands the view and item to model; what model returns is
 * destroyed with the row when it is [DestroyableActions].
 */
class LayoutHolderFactory<Item : Any>(
    layout: Int,
    model: (View, Item) -> Any,
) : LayoutDisplay<Item>(0, layout, { view, item -> model(view, item).asDestroyable() }, 1)

/**
 * This object when it can be destroyed, otherwise a stand-in with nothing to destroy.
 */
internal fun Any.asDestroyable(): DestroyableActions =
    this as? DestroyableActions ?: object : DestroyableActions() {}
