package paging

import app.store.Session
import app.ui.SwipeRefreshHelper
import app.visibility.LoadingControl

/**
 * Ties a paged source to its screen: pulling to refresh reloads the source from its first page,
 * and the loading indicator is held while the source loads; the refresh spinner stops when the
 * load ends.
 */
class RepositoryLoader(
    private val repository: Session<*, *>,
    private val swipeRefreshHelper: SwipeRefreshHelper,
    private val loadingOverlay: LoadingControl,
) {
    /**
     * Null while no lock is held; it holds the release function of the current lock.
     */
    private var releaseLoading: (() -> Unit)? = null

    private val stopRefresh = swipeRefreshHelper.addRefreshAction { repository.reset() }

    private val stopObserving = repository.observeFlag { _, isLoading ->
        if (isLoading) {
            // The lock is taken once per load, even when the flag reports loading again and again.
            if (releaseLoading == null) releaseLoading = loadingOverlay.acquireLock()
        } else {
            releaseLoading?.invoke()
            releaseLoading = null
            // The spinner stops on every end of loading, whether or not a pull started it.
            swipeRefreshHelper.setRefreshing(false)
        }
    }

    /**
     * Stops following the source and lets the loading indicator go.
     */
    fun destroy() {
        stopRefresh()
        stopObserving()
        // A lock still held mid-load is released here, since the observer no longer sees that load
        // end.
        releaseLoading?.invoke()
        releaseLoading = null
    }
}
