/*
 * Loads one User, the current session's user, through the paging cache's ValueLoader.
 * PageIndexHolder keeps the latest session userId and fetches that user. PageIndexSubscriber
 * copies each session's userId into a state holder. Whenever that state changes, the loader's
 * channel is given a ReloadTask.
 */
package app.filter2

import core.model.error.ApiError
import app.call2.ApiCall
import app.call2.ImmediateCall
import app.observable.ObservableValue
import app.profile3.User
import app.state2.StateHolder
import app.store.StreamSupplier
import billing.session.BillingApi
import datamodels.Session
import paging.cache.ValueLoader

class FilterPagingSource(
    billing: BillingApi,
) : ValueLoader<User, ApiError>(
    PageIndexHolder(billing),
    ObservableValue<Nothing?>(null),
    null,
) {
    class PageIndexHolder(
        private val repository: BillingApi,
    ) : StreamSupplier<User, ApiError> {
        var currentPage: Int? = null

        init {
            repository.session().subscribe { session ->
                currentPage = session.userId
            }
        }

        override fun get(): ApiCall<User, ApiError> {
            // With no session seen yet, no request is made; an immediate NoSession error is
            // returned instead.
            return currentPage?.let { repository.users().get(it) }
                ?: ImmediateCall.ErrorCall(ApiError.NoSession())
        }
    }

    class PageIndexSubscriber(
        private val pageIndex: StateHolder<Int?>,
    ) : Function1<Session, Unit> {
        override fun invoke(session: Session) {
            pageIndex.value = session.userId
        }
    }

    init {
        val pageIndex = StateHolder<Int?>(initial = null)

        // Fires on every userId change and does nothing while channel is null.
        pageIndex.observe { _ ->
            channel?.clear(ReloadTask(source = this))
        }

        billing.session().subscribe(
            PageIndexSubscriber(pageIndex = pageIndex),
        )
    }
}
