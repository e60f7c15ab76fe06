package runtime.base

@JvmField
val EMPTY_ARRAY = arrayOf<Any?>()

/**
 * Returns a new array containing all of the elements of this collection.
 *
 * If this collection makes any guarantees as to what order its elements
 * are returned by its iterator, this method must return the
 * elements in the same order.<p>
 *
 * @return an array containing all the elements in this collection
 */
fun Collection<*>.toArray(): Array<Any?> {
    val size = size
    // An empty collection shares one zero-length array rather than allocating a new one.
    if (size == 0) return EMPTY_ARRAY
    val iterator = iterator()
    // The size may have dropped to zero after it was read, so the iterator is checked too.
    if (!iterator.hasNext()) return EMPTY_ARRAY
    // Estimate size of array; be prepared to see more or fewer elements
    var r = arrayOfNulls<Any?>(size)
    // Count of slots filled so far; after each store it also indexes the next free slot.
    var i = 0
    while (true) {
        r[i++] = iterator.next()
        // The array is full: return it as is if nothing remains, otherwise grow it.
        if (i >= r.size) {
            if (!iterator.hasNext()) return r
            // Grow capacity slightly to prevent excessive allocations
            // interleaved with slow growth.
            var newsize = (i * 3 + 1).ushr(1)
            // ushr treats an overflowed product as unsigned, so newsize stays positive but can
            // fall to i or below near Integer.MAX_VALUE.
            if (newsize <= i) {
                // The growth overflowed: fall back to the largest array size
                if (i >= Integer.MAX_VALUE - 2) {
                    // Already at the largest size allowed, so there is no room for more elements.
                    throw OutOfMemoryError()
                }
                newsize = Integer.MAX_VALUE - 2
            }
            r = r.copyOf(newsize)
        } else if (!iterator.hasNext()) {
            // Fewer elements came than size promised, so the result is trimmed to the count
            // actually read.
            return r.copyOf(i)
        }
    }
}

/**
 * Returns an array containing all of the elements in this collection;
 * the runtime type of the returned array is that of the specified array.
 * If the collection fits in the specified array, it is returned therein.
 * Otherwise, a new array is allocated with the runtime type of the
 * specified array and the size of this collection.
 *
 * If this collection fits in the specified array with room to spare
 * (i.e., the array has more elements than this collection), the element
 * in the array immediately following the end of the collection is set to
 * `null`.
 *
 * @param buffer the array into which the elements of this collection are to be
 *        stored, if it is big enough; otherwise, a new array of the same
 *        runtime type is allocated for this purpose.
 * @return an array containing all of the elements in this collection
 */
@Suppress(
    "UNCHECKED_CAST",
    "PLATFORM_CLASS_MAPPED_TO_KOTLIN"
)
fun <T> Collection<*>.toArray(buffer: Array<T?>): Array<T?> {
    var buffer = buffer
    val size = size
    if (size == 0) {
        if (buffer.size != 0) {
            // Marks the end of the, here empty, contents when the caller's array has room.
            buffer[0] = null
        }
        return buffer
    }
    val iterator = iterator()
    // The collection emptied after its size was read; handled like the empty case.
    if (!iterator.hasNext()) {
        if (buffer.size != 0) {
            buffer[0] = null
        }
        return buffer
    }
    // Reuses the caller's array when it fits; otherwise allocates one with the same component type
    // so the result keeps its runtime type.
    var r = if (size <= buffer.size) {
        buffer
    } else {

        java.lang.reflect.Array.newInstance(buffer.javaClass.componentType, size) as Array<T?>
    }
    var i = 0
    while (true) {
        r[i++] = iterator.next() as T?
        if (i >= r.size) {
            if (!iterator.hasNext()) return r
            // Grow capacity slightly to prevent excessive allocations
            // interleaved with slow growth.
            var newSize = (i * 3 + 1).ushr(1)
            if (newSize <= i) {
                // The growth overflowed: fall back to the largest array size
                if (i >= Integer.MAX_VALUE - 2) {
                    throw OutOfMemoryError()
                }
                newSize = Integer.MAX_VALUE - 2
            }
            r = r.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // Filled the caller's array with room to spare: null marks the end of the contents.
            if (r === buffer) {
                buffer[i] = null
            } else {
                // A new array that turned out too large is trimmed to the element count.
                buffer = r.copyOf(i)
            }
            return buffer
        }
    }
}
