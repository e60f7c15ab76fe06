package app.apierrors

/**
 * True when the part at the index is exactly the given word; only that one part is compared, so
 * "email-taken-now" matches "taken" at index 1.
 */
fun matchesPart(index: Int, partAccessor: (Int) -> String?, word: String): Boolean =
    partAccessor(index) == word
