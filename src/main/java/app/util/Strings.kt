package app.util

/**
 * String helpers.
 */
object Strings {

    /**
     * Joins two strings, e.g. a prefix and a user name.
     */
    @JvmStatic
    fun concat(first: String, second: String): String = first + second
}
