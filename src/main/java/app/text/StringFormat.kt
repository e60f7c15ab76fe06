package app.text

/**
 * Builds ids and labels from a prefix and a value.
 */
object StringFormat {

    /**
     * The prefix followed by the value's text: ("like-", 42) gives "like-42".
     */
    fun format(prefix: String, value: Any?): String = prefix + value
}
