package app.observable

/**
 * An observable list kept in the order of comparator; a value whose update changes its place
 * moves there.
 */
class SortedObservableList<K, V>(
    keyOf: V.() -> K,
    private val comparator: Comparator<in V>,
) : ObservableList<K, V>(keyOf) {

    /**
     * After every value that does not sort after the new one, so equal values keep their arrival
     * order.
     */
    override fun insertionIndex(value: V): Int {
        val index = items.indexOfFirst { comparator.compare(it, value) > 0 }
        return if (index < 0) items.size else index
    }

    override fun updatedIndex(index: Int, value: V): Int {
        // The value itself is left out, so target indexes the list without it, as replace needs
        // after removeAt.
        val others = items.filterIndexed { i, _ -> i != index }
        // This uses the same rule as insertion; with [1, 3, 5] and 3 updated to 6, others is [1,
        // 5] and the target is 2.
        val target = others.indexOfFirst { comparator.compare(it, value) > 0 }
        return if (target < 0) others.size else target
    }
}
