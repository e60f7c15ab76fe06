package app.collections

/**
 * Read-only lists of views or bindings, e.g. the controls a loading overlay disables.
 */
object ViewLists {

    fun <T> single(item: T): List<T> = listOf(item)

    /**
     * toList copies the vararg array, so later writes to that array do not show in the list.
     */
    fun <T> of(vararg items: T): List<T> = items.toList()
}
