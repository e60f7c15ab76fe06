/*
 * Sets up the notifications list screen with a paging adapter over the notifications store, keyed
 * by event id. It adds a RecyclerView with row spacing, swipe refresh and a loading overlay driven
 * by a RepositoryLoader, and a NotificationListViewModel for row taps. Everything is built in
 * onViewCreated and tied to the view's lifetime through runOnViewDestroy and addDestroyable.
 * onDestroyView relies on list having been set there.
 */
package app.notifications2

import android.os.Bundle
import android.text.style.TextAppearanceSpan
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.EmptyViewObserver
import adapter.ItemAdapter
import app.adapter.holder.ViewHolderFactory
import app.paging.IdProvider
import paging.RepositoryLoader
import app.ui.base.BaseFragment
import app.events2.Event as IncomingEvent
import app.grid.RowSpacing
import app.ui.SwipeRefreshHelper
import app.ui2.LoadingOverlay
import app.ui2.ViewVisibility
import love.magicmirror.R

class NotificationsFragment : BaseFragment<Any>(R.layout.refreshable_list) {

    companion object {
        const val LIST_POSITION_UNUSED = 0
    }

    private lateinit var list: RecyclerView

    override fun onDestroyView() {
        super.onDestroyView()

        // Detaching the adapter makes the RecyclerView drop it once the view is destroyed.
        list.adapter = null
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        val errorSink = createErrorSink(view)
        // Rows are keyed by event id through NotificationIdSelector.
        val idProvider = IdProvider(
            eventTypeId = NotificationIdSelector,
            source = viewModel.data.repositories.notifications.notificationsReadWriteStore()
        )
        val context = view.context
        // Each span array holds a single span instance, which the factory hands to every row.
        val titleSpans = arrayOf<Any>(
            TextAppearanceSpan(
                context,
                R.style.Notification_Description_Unread
            )
        )
        val timeSpans = arrayOf<Any>(
            TextAppearanceSpan(
                context,
                R.style.Notification_Description_Unread
            )
        )
        val itemAdapter = ItemAdapter(
            source = idProvider,
            factory = ViewHolderFactory(
                layout = R.layout.notification_item,
                holderFactory = NotificationViewHolderFactory(
                    fragment = this@NotificationsFragment,
                    errorSink = errorSink,
                    titleSpans = titleSpans,
                    timeSpans = timeSpans,
                    context = context
                )
            ),
            null
        ).apply {
            setOptions(
                EmptyViewObserver(
                    showWhenEmpty = true
                )
            )
        }
        list = view.findViewById<RecyclerView>(R.id.list).apply {
            adapter = itemAdapter
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(
                RowSpacing(
                    context = view.context,
                    spacingRes = R.dimen.user_item_small_list_spacing
                )
            )
        }

        val refreshHelper = SwipeRefreshHelper(
            refreshLayout = view.findViewById(R.id.refresh),
            enabled = true
        )
        // The list is the only view the overlay hides, using View.GONE.
        val loadingOverlay = LoadingOverlay(
            loadingView = view.findViewById(R.id.loading),
            hiddenViews = listOf(
                ViewVisibility(
                    view = list,
                    View.GONE
                )
            )
        )

        // The loader drives both the swipe refresh indicator and the loading overlay from the
        // notifications store.
        val loader = RepositoryLoader(
            repository = viewModel.data.repositories.notifications.notificationsReadWriteStore(),
            swipeRefreshHelper = refreshHelper,
            loadingOverlay = loadingOverlay
        )

        // The loader is destroyed with the view, not with the fragment.
        runOnViewDestroy(
            action = loader::destroy
        )

        // Click handling takes the adapter's itemClicks stream and is registered as a destroyable
        // of the fragment.
        addDestroyable(
            NotificationListViewModel(
                interactor = viewModel,
                itemClick = itemAdapter.itemClicks
            )
        )
    }

    /**
     * Maps an event to its id string, the key IdProvider uses for each row.
     */
    private object NotificationIdSelector: Function1<IncomingEvent, String> {
        override fun invoke(notification: IncomingEvent) = notification.id
    }
}
