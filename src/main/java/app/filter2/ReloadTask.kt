/*
 * Creates a new stream from the source and executes it when invoked.
 */
package app.filter2

class ReloadTask(
    private val source: FilterPagingSource,
) : () -> Unit {
    override fun invoke() {
        source.createStream().execute()
    }
}
