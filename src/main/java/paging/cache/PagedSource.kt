package paging.cache

import app.call2.ApiCall
import app.store.CacheEditor
import app.store.ListEditor
import app.store.Store

/**
 * Abstract paged Store delegate. Subclasses implement [fetchPage] and [mergePage].
 *
 * [whenReady], [reset], [setCapacity] and [observeFlag] manage the paging state.
 */
abstract class PagedSource<Key, Value, Page, Error>(
    private val cache: CacheEditor<Key, Value>,
    private val pageProvider: () -> Page,
) : Store<Key, Value> {

    /**
     * Bumped on every reset; a fetch that started under an older value has its items ignored.
     */
    private var generation = 0
    /**
     * Target item count; loading continues while the count is below this and the end has not been
     * reached.
     */
    private var pageBound = 0
    private var endReached = false
    private var loading = false
    private var currentPage: Page = pageProvider()
    private var listeners: List<(Int, Boolean) -> Unit> = emptyList()

    // Last (count, loading) broadcast to listeners — used to suppress duplicate notifications.
    private var state: Pair<Int, Boolean> = Pair(0, false)

    /** Fetches page data. */
    abstract fun fetchPage(page: Page): ApiCall<List<Value>, Error>

    /** Merges new items into the current page. */
    abstract fun mergePage(page: Page, items: List<Value>): Page

    /** Direct cache handle. */
    override fun getEditor(): CacheEditor<Key, Value> = cache

    override fun getListEditor(): ListEditor<Key, Value> = getEditor()

    override fun whenReady(callback: (() -> Unit)?) {
        // Starting a new cycle also drops the bound to zero, so nothing loads until setCapacity
        // raises it again.
        resetAndRun {
            pageBound = 0
            callback?.invoke()
        }
    }

    /**
     * The bound only grows; a smaller capacity is ignored.
     */
    override fun setCapacity(capacity: Int) {
        if (capacity > pageBound) {
            pageBound = capacity
            getEditor().edit { count ->
                val n = count as Int
                // Below the bound and not at the end, another page is requested; otherwise idle is
                // broadcast for the current count.
                if (!endReached && n < pageBound) scheduleLoad() else setState(n, false)
            }
        }
    }

    override fun observeFlag(listener: (Int, Boolean) -> Unit): () -> Unit {
        getEditor().edit { count ->
            val n = count as Int
            listeners = listeners + listener
            // A new listener learns about a load in progress at once; an idle state is not
            // replayed.
            if (loading) listener(n, true)
        }
        return { listeners = listeners - listener }
    }

    override fun reset() {
        resetAndRun {
            // The rows of the earlier cycle go, so the reload shows what the server answers now.
            getEditor().observe { rows -> rows.forEach { getEditor().removeValue(it) } }
            // Only a source that was already in use reloads, and then only one item's worth, which
            // is enough to fetch the first page.
            if (pageBound != 0) {
                pageBound = 1
                scheduleLoad()
            }
        }
    }

    /** Starts a new paging cycle and hands [callback] to the editor's whenLoaded. */
    fun resetAndRun(callback: () -> Unit) {
        // Invalidates any fetch still in flight for the previous cycle.
        generation++
        currentPage = pageProvider()
        endReached = false
        getEditor().whenLoaded(callback)
    }

    private fun scheduleLoad() {
        // At most one fetch runs at a time; a call while loading is a no-op.
        if (loading) return
        loading = true
        // Captured so the callback can tell whether a reset happened meanwhile.
        val cycle = generation
        getEditor().edit { count ->
            val n = count as Int
            setState(n, true)
            fetchPage(currentPage)
                .onSuccess { items ->
                    loading = false
                    // Results of an earlier cycle are dropped after a reset.
                    if (cycle == generation) {
                        currentPage = mergePage(currentPage, items)
                        val editor = getEditor()
                        items.forEach { editor.dropRow(it) }
                        // An empty page marks the end, stopping further automatic loads until the
                        // next reset.
                        if (items.isEmpty()) endReached = true
                    }
                    // Rechecks the count after the merge and keeps loading until the bound is met,
                    // even when the results were stale.
                    getEditor().edit { count2 ->
                        val n2 = count2 as Int
                        if (!endReached && n2 < pageBound) scheduleLoad() else setState(n2, false)
                    }
                }
                .onError {
                    // On failure loading stops with no retry; a later setCapacity or reset starts
                    // again.
                    loading = false
                    setState(n, false)
                }
                .execute()
        }
    }

    private fun setState(count: Int, isLoading: Boolean) {
        // Repeated identical (count, loading) pairs are not sent twice.
        if (count != state.first || isLoading != state.second) {
            state = Pair(count, isLoading)
            listeners.forEach { it(count, isLoading) }
        }
    }

    /**
     * Runs task once the cache behind this source is loaded.
     */
    fun enqueue(task: Runnable) {
        getEditor().whenLoaded { task.run() }
    }

    /**
     * Drops every row and, if a screen was showing this source, loads as many rows again from the
     * first page.
     */
    fun invalidate() {
        val wanted = pageBound
        clear { if (wanted != 0) setCapacity(wanted) }
    }
}
