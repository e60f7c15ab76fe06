package checks

/**
 * Null checks for values handed over from Java, naming the value that was null.
 */
object Preconditions {

    /**
     * Throws a NullPointerException naming [name] when [value] is null.
     */
    @JvmStatic
    fun checkNotNull(value: Any?, name: String) {
        // The message names the value, e.g. "user must not be null", so the failing argument shows
        // in the trace.
        if (value == null) throw NullPointerException("$name must not be null")
    }

    /**
     * Throws a NullPointerException when [expression], a value read from a platform call, is null.
     */
    @JvmStatic
    fun checkNotNullExpressionValue(value: Any?, expression: String) {
        // The expression text is put in the message as given.
        if (value == null) throw NullPointerException("$expression must not be null")
    }
}
