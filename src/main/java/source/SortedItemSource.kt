package source

/**
 * Items kept in the natural order of their keys, whatever order they are given in; items whose
 * keys cannot be compared keep their order.
 */
class SortedItemSource<Item>(
	keyOf: Item.() -> Any?,
	sameContent: (Item, Item) -> Boolean,
) : ItemSource<Item>(keyOf, sameContent) {

	@Suppress("UNCHECKED_CAST")
	override fun arrange(newItems: List<Item>): List<Item> =
		newItems.sortedWith { item1, item2 ->
			val key1 = keyOf(item1)
			val key2 = keyOf(item2)
			// Null keys, or keys of different classes, compare as equal. sortedWith is stable, so
			// such items keep their given order.
			if (key1 is Comparable<*> && key2 != null && key1::class == key2::class)
				(key1 as Comparable<Any>).compareTo(key2)
			else 0
		}
}
