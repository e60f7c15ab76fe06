/*
 * Builds the chat dashboard screen: it sets the toolbar title, makes a pager over the session
 * store, and turns each ChatSummary into a ChatItemState bound to one row's views, shown in a
 * vertical RecyclerView. A RepositoryLoader ties the store to the swipe-to-refresh view and a
 * loading overlay that shows or hides the list. ChatListViewModel turns row clicks and refreshes
 * into navigation and store resets. Both the loader's destroy and the view model are registered
 * with the fragment, so they end with it, and onDestroyView detaches the adapter.
 */
package chat.dashboard

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.EmptyViewObserver
import adapter.ItemAdapter
import app.ui.base.BaseFragment
import app.grid.RowSpacing
import app.image.ImageViewBinding
import adapter.factory.ItemViewFactory
import love.magicmirror.R
import pager.ChatPager
import paging.RepositoryLoader
import app.ui.SwipeRefreshHelper
import app.ui.text.TextAppearanceBinder
import app.textfield.TextViewBinding
import toolbar.ToolbarHelper
import app.ui2.LoadingOverlay
import app.ui2.ViewVisibility

class ChatDashboardFragment : BaseFragment<Any>(R.layout.refreshable_list) {

    private companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Set only in onViewCreated; onDestroyView reads it, so reaching onDestroyView without
     * onViewCreated having run would throw UninitializedPropertyAccessException.
     */
    private lateinit var list: RecyclerView

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter stops it from referring to a RecyclerView whose view hierarchy is
        // being torn down.
        list.adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = requireActivity()
        ToolbarHelper(activity, 1).setTitle(getString(R.string.chat_dashboard_title))
        val errorSink = createErrorSink(view)
        // The pager gets selectionKey through a lambda, so it reads the current value each time it
        // calls it rather than a value captured now.
        val pager = ChatPager({ selectionKey }, store = errorSink.session.store())
        // Each row gets a text binding plus a read/unread style binder for title, description and
        // time; ChatItemState's boolean style values choose between the Read and Unread styles.
        val viewFactory = ItemViewFactory<app.events2.ChatSummary>(layoutId = R.layout.chat_dashbord_item) { view, chat ->
            ChatItemState(
                viewModel,
                chat,
                ImageViewBinding(view.findViewById(R.id.image), errorSink.framework.imageLoader, true),
                ViewVisibility(view.findViewById(R.id.new_indicator), View.GONE),
                TextViewBinding(view.findViewById(R.id.title)),
                TextAppearanceBinder(
                    view.findViewById(R.id.title),
                    R.style.Notification_Title_Read,
                    R.style.Notification_Title_Unread
                ),
                TextViewBinding(view.findViewById(R.id.description)),
                TextAppearanceBinder(
                    view.findViewById(R.id.description),
                    R.style.Notification_Description_Read,
                    R.style.Notification_Description_Unread
                ),
                TextViewBinding(view.findViewById(R.id.time)),
                TextAppearanceBinder(
                    view.findViewById(R.id.time),
                    R.style.Notification_Time_Read,
                    R.style.Notification_Time_Unread
                )
            )
        }
        val adapter = ItemAdapter(pager, viewFactory, null)
        adapter.addAttachListener(EmptyViewObserver(true, true))
        val recyclerView = view.findViewById<View>(R.id.list) as RecyclerView
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.addItemDecoration(RowSpacing(view.context, R.dimen.user_item_small_list_spacing))
        // Must be assigned before the LoadingOverlay below, which wraps this list in a
        // ViewVisibility.
        list = recyclerView
        // The same refreshable goes to both the loader and the view model, which adds its own
        // refresh action to it.
        val refreshable = SwipeRefreshHelper(view.findViewById(R.id.refresh), true)
        // Only a reference to the loader's destroy is kept; it runs with the fragment's other
        // destroy actions.
        addDestroyAction(
            RepositoryLoader(
                errorSink.session.store(),
                refreshable,
                LoadingOverlay(
                    view.findViewById(R.id.loading),
                    listOf(ViewVisibility(list))
                )
            )::destroy
        )
        // Registered as destroyable, so its onDestroyed, which clears the session loading flag,
        // runs when the fragment is destroyed.
        addDestroyable(ChatListViewModel(errorSink, viewModel, adapter.selectionHelper, refreshable))
    }
}
