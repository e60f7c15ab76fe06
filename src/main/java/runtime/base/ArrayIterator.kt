/*
 * A read-only iterator that walks an array from index 0 up to its end.
 */
package runtime.base

import java.util.NoSuchElementException

class ArrayIterator<T>(val items: Array<T>) : Iterator<T> {
    var index: Int = 0

    override fun hasNext() = index < items.size

    /**
     * After an overrun the index is stepped back so it stays at the array size, and the failure is
     * rethrown as NoSuchElementException.
     */
    override fun next(): T {
        try {
            return items[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }

    fun remove(): Nothing = throw UnsupportedOperationException("Operation is not supported for read-only collection")
}
