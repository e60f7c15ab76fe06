package app.ui.pages

import source.ItemComparison
import source.ItemSource

/**
 * Items the screen sets itself, told apart by keyOf; equal items show the same content.
 */
class ListSource<Item>(keyOf: Item.() -> Any?) : ItemSource<Item>(keyOf, ItemComparison)
