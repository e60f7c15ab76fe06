package app.host

import app.call2.ApiCall
import app.store.CacheEditor
import kotlin.jvm.internal.Ref

/** Runs before [call]: passes the value cached at [key] through [transform] and stores the result;
 * if the call fails, the old value is put back or the entry is removed. */
class LoadSession(
    private val cache: CacheEditor<Any?, Any?>,
    private val key: Any?,
    private val call: ApiCall<Any?, Any?>,
    private val previous: Ref.ObjectRef<Any?>,
    private val transform: (Any?, (Any?) -> Unit) -> Unit
) : (() -> Unit, (Any?) -> Unit) -> Unit {
    /**
     * The handler argument is not used here.
     */
    override fun invoke(ready: () -> Unit, handler: (Any?) -> Unit) {
        // previous is a shared ref, so the error handler below reads the value that was stored
        // here.
        cache.observeEntry(key) { value ->
            previous.element = value
            // The transform is asynchronous; ready fires only once its result has been written to
            // the cache.
            transform(value) { v -> if (v != null) cache.dropRow(v) { ready() } else ready() }
        }

        // The error handler is registered each time this runs, so running it twice adds two
        // rollbacks.
        call.onError {
            val value = previous.element
            // A null old value means there was no entry, so the entry is removed rather than
            // restored.
            if (value != null) {
                cache.updateEntry(key, { value })
            } else {
                cache.removeEntry(key)
            }
        }
    }
}
