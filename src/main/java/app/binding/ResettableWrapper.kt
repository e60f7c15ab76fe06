package app.binding

/**
 * Events without a value that the owner fires through reset.
 */
interface ResettableWrapper : UpdateWrapper {
    /**
     * Each call reaches every listener added through wrap or through any of its other names.
     */
    fun reset()
}
