/*
 * Returns the segment at an index, or null when it's past the end.
 */
package app.apierrors

class PartAccessor(val parts: List<String>) : (Int) -> String? {
    override fun invoke(p1: Int): String? {
        return if (parts.size > p1) {
            parts[p1]
        } else {
            null
        }
    }
}
