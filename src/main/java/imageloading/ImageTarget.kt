package imageloading

/**
 * Loads the image at a URL and hands the result to a callback of type C.
 */
interface ImageTarget<C> {
    /**
     * The call returns at once, and the callback runs later when the load ends.
     */
    fun load(url: String, callback: C)
}
