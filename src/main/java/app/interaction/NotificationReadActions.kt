/*
 * Backs the bridge search API: each call runs a request and, only on success, rewrites the cached
 * entry through MarkReadFunction.
 */
package app.interaction

import app.call2.ApiCall
import app.di.AppComponents
import app.host.Bridge
import app.profile3.User
import app.store.Cursor
import core.model.error.ApiError

class NotificationReadActions(val dependencies: AppComponents) : Bridge.SearchApi {

    override fun search(notificationId: String, query: String?): ApiCall<out Any, ApiError> =
            dependencies.services.analytics().search(query).onSuccess {
                dependencies.storage.cache().valueHolder().updateEntry(notificationId, MarkReadFunction())
            }

    override fun changes(): Cursor<User, ApiError> = dependencies.store.profileSource()

    /**
     * The cache entry is keyed by id while the request uses reportId; the returned call is not
     * executed here.
     */
    override fun reportRead(id: String, reportId: String): ApiCall<*, ApiError> =
            dependencies.api.receiptQueries().markRead(reportId).onSuccess {
                dependencies.storage.cache().valueHolder().updateEntry(id, MarkReadFunction())
            }
}
