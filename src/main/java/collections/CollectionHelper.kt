package collections

/**
 * Sizing helpers for collections built from another iterable.
 */
object CollectionHelper {

    /**
     * The size of [items] when it is a collection, else [default], e.g. as the capacity of a list
     * mapped from it.
     */
    @JvmStatic
    fun collectionSizeOrDefault(items: Iterable<*>, default: Int): Int =
        if (items is Collection<*>) items.size else default
}
