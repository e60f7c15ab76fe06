package app.list

import source.ItemSource

/**
 * Items a screen fills itself, told apart by the key keyOf gives each; two items show the same
 * content when sameContent holds.
 */
class KeyedItems<Item, Key>(
	keyOf: Item.() -> Key,
	sameContent: (Item, Item) -> Boolean,
) : ItemSource<Item>(keyOf, sameContent)
