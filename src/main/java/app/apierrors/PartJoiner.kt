package app.apierrors

// Joins the non-null parts in the range min..max with '-', or null if there are none.
class PartJoiner(val partAccessor: (Int) -> String?) : (Int, Int) -> String? {
    /**
     * Empty parts are skipped as separators but kept as values, so "a--b" over 0..2 yields "a-b"
     * only when the empty one comes first.
     */
    override fun invoke(min: Int, max: Int): String? {
        var key: String? = null
        for (i in min..max) {
            val current = partAccessor(i)
            if (current != null) {
                key = if (!key.isNullOrEmpty()) {
                    key + "-" + current
                } else {
                    current
                }
            }
        }
        return key
    }
}
