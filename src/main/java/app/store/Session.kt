/*
 * A session over keyed values, exposing its list editor and lifecycle controls.
 */
package app.store

interface Session <K, V> {
    fun getListEditor() : ListEditor<K, V>
    fun whenReady(callback: (() -> Unit)?)
    fun setCapacity(capacity: Int)
    fun observeFlag(callback: (Int, Boolean) -> Unit) : () -> Unit
    fun reset()
}
