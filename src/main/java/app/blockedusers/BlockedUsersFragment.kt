package app.blockedusers

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.ItemAdapter
import app.grid.RowSpacing
import app.ui.SwipeRefreshHelper
import app.ui.base.BaseFragment
import app.ui2.LoadingOverlay
import app.ui2.ViewVisibility
import holders.LayoutItemHolderFactory
import love.magicmirror.R
import paging.RepositoryLoader
import sources.DataHolderItemHolderPagingSource

/**
 * Displays the list of blocked users. Each item can be unblocked from its icon, and tapping an item
 * opens that user's profile.
 */
open class BlockedUsersFragment : BaseFragment<Any>(R.layout.refreshable_list)
{
	companion object
	{
		const val defaultValue = 0
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		// Setup the data source and adapter
		val data = viewModel.framework.stores.blockedUsers()
		// Items are keyed by userId through UserFieldSelector.
		ItemAdapter(
			source = DataHolderItemHolderPagingSource(
				itemIdFactory = UserFieldSelector,
				data = data
			),
			factory = LayoutItemHolderFactory(
				layoutId = R.layout.blocked_user_item,
				binder = BlockedUserHolderFactory(this)
			),
			null
		).let {
			// Attach this adapter to the recycler view, with proper spacing
			val recycler = view.findViewById<RecyclerView>(R.id.list)
			recycler.adapter = it
			recycler.layoutManager = LinearLayoutManager(view.context)
			recycler.addItemDecoration(RowSpacing(view.context, R.dimen.user_item_small_list_spacing))
			val refreshHelper = SwipeRefreshHelper(
				refreshLayout = view.findViewById(R.id.refresh),
				enabled = true
			)
			// The loader drives both the swipe refresh and the loading overlay, which hides the
			// list while loading.
			val loader = RepositoryLoader(
				repository = data,
				swipeRefreshHelper = refreshHelper,
				loadingOverlay = LoadingOverlay(
					loadingView = view.findViewById(R.id.loading),
					hiddenViews = listOf(ViewVisibility(recycler))
				)
			)
			// Registered on view destroy so the loader does not outlive the view it updates.
			runOnViewDestroy(DestroyCallback(loader))
			// Analytics events of the blocks screen; refreshes are reported through the refresh helper
			val analytics = viewModel.dataStore.getAnalytics()
			val screen = analytics.framework.tracker.withParams("blocks", emptyMap())
			analytics.ParamEvents<String>(screen, "view", "partnerId")
			val refreshEvent = analytics.PlainEvents(screen, "refresh")
			// Each refresh reports the "refresh" event; the returned registration is removed on
			// view destroy.
			runOnViewDestroy(refreshHelper.addRefreshAction(InitCallback(refreshEvent)))

			// Clicking an item will take the user to the profile.
			addDestroyable(
				UnblockUserPresenter(
					m = viewModel,
					itemClick = it.selectionHelper
				)
			)
		}
	}
}
