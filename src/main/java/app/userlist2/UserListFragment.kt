/*
 * Builds the browse screen as a filter widget, user items and a footer, all joined in one
 * ConcatAdapter. Users come from the view model's threadIndex state, with pull-to-refresh and a
 * loading overlay. The options menu sets the list style and opens or closes a filter panel.
 * Resources tied to the view are released through runOnViewDestroy or destroyableActions when the
 * view is destroyed. The span lookup classes read the `list` field, so they must not run before
 * onViewCreated assigns it.
 */
package app.userlist2

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.hint.HintManager
import app.filter.FilterFragment
import app.list.FooterAdapter
import app.paging.KeyedSource
import toolbar.ToolbarHelper as ToolbarController
import app.ui.SwipeRefreshHelper
import app.ui.base.BaseFragment
import app.ui2.LoadingOverlay
import app.userlist.item.UserItemDelegate
import app.userlist.ListStyleMenu
import filter.FilterWidget
import love.magicmirror.R
import paging.RepositoryLoader
import adapter.ItemAdapter
import ui.recycler.ActiveItemAdapter

class UserListFragment2 : BaseFragment<Int>(R.layout.refreshable_list) {
  /**
   * Assigned in onViewCreated; GridSpanSizeLookup and SpanLookupInstaller read it, and reading it
   * before then throws.
   */
  lateinit var list: RecyclerView

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Without this call the fragment's onCreateOptionsMenu is never invoked.
    setHasOptionsMenu(true)
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    inflater.inflate(R.menu.filter, menu)

    ListStyleMenu(requireContext(), viewModel).apply {
      setupMenu(menu)
      // The style subscription ends with the view and is then set to null, so it cannot be invoked
      // a second time.
      runOnViewDestroy {
        styleSubscription?.invoke()
        styleSubscription = null
      }
    }

    super.onCreateOptionsMenu(menu, inflater)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Setting the adapter to null unregisters the list from the ConcatAdapter, which would
    // otherwise keep observing the destroyed RecyclerView.
    list.adapter = null
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return if (item.itemId == R.id.filter) {

      activity?.supportFragmentManager?.let { fm ->
        val tag = FilterFragment.TAG
        // The filter item toggles the panel: if no panel is showing, one is added on the back
        // stack; otherwise a back press closes it.
        if (fm.findFragmentByTag(tag) == null) {
          fm.beginTransaction()
            .setCustomAnimations(R.anim.fragment_enter_from_top, 0, 0, R.anim.fragment_exit_to_top)
            .addToBackStack(tag)
            .add(R.id.fragment_container, FilterFragment(), tag)
            .commit()

        } else {
          activity?.onBackPressed()
        }
      }

      // The item counts as handled even when no activity is attached.
      true
    } else super.onOptionsItemSelected(item)
  }

  override fun onViewCreated(view: View, bundle: Bundle?) {
    ToolbarController(activity, 1).setTitle(getString(R.string.browse_title))

    val errorSink = createErrorSink(view)
    // threadIndex supplies both the paged users and the loading state that the presenter watches.
    val userFetchData = viewModel.framework.state.threadIndex
    val filterWidget = FilterWidget(viewModel)
    // It is typed as ActiveItemAdapter so its active flag can be passed to the presenter.
    val footer: ActiveItemAdapter = FooterAdapter()

    val userSelector = UserKeySelector
    val userAdapterSource = KeyedSource(userSelector, source = userFetchData)
    // SpanLookupInstaller is given to the delegate and can set the list's span lookup from grid
    // metrics.
    val userItemDelegate = UserItemDelegate(errorSink, viewModel, SpanLookupInstaller(this))
    val userIdSelector = UserIdSelector
    val userAdapter = ItemAdapter(userAdapterSource, userItemDelegate, userIdSelector)
    list = view.findViewById<RecyclerView>(R.id.list).apply {
      // SHARED_STABLE_IDS passes each child's item ids through unchanged, so ids must not collide
      // across the three adapters. GridSpanSizeLookup reads these ids through the ConcatAdapter.
      val listConfig = ConcatAdapter.Config.Builder()
        .setStableIdMode(ConcatAdapter.Config.StableIdMode.SHARED_STABLE_IDS)
        .build()
      adapter = ConcatAdapter(listConfig, filterWidget, userAdapter, footer)
    }

    // Setup pull-to-refresh
    val refresh = SwipeRefreshHelper(view.findViewById<SwipeRefreshLayout>(R.id.refresh), true)

    // Setup loading state and data loading
    val loadingOverlay = LoadingOverlay(view.findViewById(R.id.loading))
    // The loader links the threadIndex data to the refresh control and the overlay, and it is
    // destroyed with the view.
    val loader = RepositoryLoader(userFetchData, refresh, loadingOverlay)
    runOnViewDestroy { loader.destroy() }

    // Setup analytics
    val analyticsEvents = viewModel.analytics()
    // Every event here is built on a tracker scoped by "userlist" with an empty parameter map.
    val userListAnalytics = analyticsEvents.framework.tracker.withParams("userlist", emptyMap())
    // Logged each time a pull-to-refresh starts; removing the refresh action is registered to run
    // when the view is destroyed.
    val refreshEvent = analyticsEvents.PlainEvent(userListAnalytics, "refresh")
    analyticsEvents.ParamEvent<Any?>(userListAnalytics, "change_style", "style")

    // Observe refresh events
    runOnViewDestroy(refresh.addRefreshAction { refreshEvent.init() })

    // Configure presenter
    val hintController = (view.context as HintManager.HintManagerHost).hintManager
      .singleShot(HintManager.HintType.ListItemStyle, R.id.toolbar, R.id.list_style)
    // The presenter gets the adapter's selection stream for clicks, the footer's active flag as
    // the loading indicator, and a single-shot hint. Getting the hint requires the context to
    // implement HintManagerHost.
    val userListPresenter = UserListPresenter(
      viewModel,
      userAdapter.selectionHelper,
      footer.active,
      hintController
    )
    // The presenter is registered so that its subscriptions and hint end with the view.
    destroyableActions.add(userListPresenter)
  }
}
