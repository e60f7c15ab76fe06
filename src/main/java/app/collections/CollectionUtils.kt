package app.collections

/**
 * Collection helpers called from Java.
 */
object CollectionUtils {

    /**
     * Returns the products in the order of [comparator], leaving [products] unchanged.
     */
    @JvmStatic
    fun <T> sortProducts(products: Iterable<T>, comparator: Comparator<in T>): List<T> =
        products.sortedWith(comparator)
}
