package chat

/**
 * Builds ids for items that get none from the server: a prefix naming the kind of item followed by
 * a time in milliseconds, e.g. "typing_1700000000000".
 */
object IdFactory {

    /**
     * No separator is added, so the prefix carries its own, e.g. "typing_" and 1700000000000 give
     * "typing_1700000000000".
     */
    fun create(prefix: String, time: Long): String = prefix + time
}
