package app.collections

/**
 * Initial capacity for a hash map that is to hold the given number of entries without growing
 * at the default load factor of 0.75: 10 entries give 14.
 */
fun Capacity(expectedSize: Int): Int = when {
    expectedSize < 0 -> throw IllegalArgumentException("Negative size: $expectedSize")
    // Sizes 0 to 2 get one spare slot each, so 2 gives 3.
    expectedSize < 3 -> expectedSize + 1
    // Below 2^30 the division stays in range; 10 gives 10 / 0.75 + 1 = 14.33, truncated to 14.
    expectedSize < (1 shl 30) -> (expectedSize / 0.75f + 1.0f).toInt()
    else -> Int.MAX_VALUE
}
