package app.store

/**
 * An editor that can put an entry back at the position it was taken from.
 */
interface EntityCache {
    fun restoreRow(index: Int, value: Any?, onDone: (() -> Unit)?)
}
