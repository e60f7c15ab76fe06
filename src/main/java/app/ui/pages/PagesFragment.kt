/*
 * Shows six user lists as swipeable tabs, one page per Page value, in the order of the pages list.
 * Each page is inflated from refreshable_list and bound to the store its Page selects. Users and a
 * footer share one ConcatAdapter, a RepositoryLoader drives the refresh and loading views, and a
 * UserListPresenter is the binder's result. Tabs are linked to the pager after its adapter is set;
 * then the tab from the fragment arguments is selected and the likes-received tab gets a counter
 * badge.
 */
package app.ui.pages

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import core.context.loading.ThreeDotsView as LoadingView
import app.hint.HintManager
import app.profile3.User
import app.ui.base.BaseFragment
import app.ui.pages.PagesFragment.Page.*
import adapter.ItemAdapter
import app.list.FooterAdapter
import app.ui.SwipeRefreshHelper
import app.userlist.ListStyleMenu
import app.badge.BadgeValueHolder as BadgeBinding
import app.userlist.item.UserItemDelegate
import app.userlist2.UserListPresenter
import paging.RepositoryLoader
import app.ui2.LoadingOverlay
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import java.io.Serializable
import love.magicmirror.R

open class PagesFragment : BaseFragment<PagesFragment.Page>(R.layout.viewpager) {
    /**
     * A Page is what requireArgs() yields to pick the first tab. Its titleRes gives both the tab
     * text and, through the tab listener, the screen title.
     */
    sealed class Page(
        @StringRes val titleRes: Int,
    ) : Serializable {
        object VisitorsPage : Page(R.string.visitors_title)
        object VisitedPage : Page(R.string.visitors_visited)
        object FavouritesPage : Page(R.string.favourites_title)
        object LikesReceivedPage : Page(R.string.likes_received)
        object LikesSentPage : Page(R.string.likes_sent)
        object LikesBothPage : Page(R.string.likes_both)
    }

    /**
     * Finds the tab at the page's index in pages, or null when the page is not listed or the tabs
     * do not exist yet. For example, LikesReceivedPage has index 3 and needs at least four tabs.
     */
    private fun tabForPage(tabLayout: TabLayout, page: Page): TabLayout.Tab? {
        return pages.indexOf(page).takeIf { it in 0 until tabLayout.tabCount }
            ?.let(tabLayout::getTabAt)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Without this call the fragment's onCreateOptionsMenu would not be invoked.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val listStyleMenu = ListStyleMenu(requireContext(), viewModel)
        listStyleMenu.setupMenu(menu)
        // A new ListStyleMenu is built each time the menu is created, and each one is destroyed
        // with the view.
        runOnViewDestroy(listStyleMenu::destroy)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Runs the shared detach action over the destroyed view hierarchy.
        val rootView = view
        val viewTreeWalker = ViewTreeWalker(rootView)
        if (rootView != null) {
            viewTreeWalker.walk(rootView, detachAction)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // One error sink per view, shared by every page's item delegate as its context.
        val errorSink = createErrorSink(view)
        val pagesValue = ListSource<Page> { this }
        pagesValue.items.value = pages
        // The outer adapter turns each Page into a pager page, and its binder wires that page's
        // list, loader and presenter.
        val adapter = ItemAdapter(
            pagesValue,
            LayoutFactory(
                binder = { pageLayout, page ->
                    val list = pageLayout.findViewById<RecyclerView>(R.id.list)
                    val store = viewModel.framework.stores
                    val userStore = when (page) {
                        // The when is exhaustive over the sealed Page, so a new Page needs a
                        // branch here and an entry in pages to get a tab. Each store's entries are
                        // mapped to their user.
                        VisitorsPage -> store.visitors().mapLoadable { it.user }
                        VisitedPage -> store.visited().mapLoadable { it.user }
                        FavouritesPage -> store.favourites().mapLoadable { it.user }
                        LikesReceivedPage -> store.likesReceived().mapLoadable { it.user }
                        LikesSentPage -> store.likesSent().mapLoadable { it.user }
                        LikesBothPage -> store.likesBoth().mapLoadable { it.user }
                    }
                    val footerAdapter = FooterAdapter()
                    val userAdapter = ItemAdapter(
                        source = ItemLoader(
                            itemIdExtractor = User::userId,
                            source = userStore,
                        ),
                        factory = UserItemDelegate(
                            context = errorSink,
                            interactor = viewModel,
                            onItemClick = { gridConfig ->
                                list.run {
                                    (layoutManager as GridLayoutManager).spanSizeLookup =
                                        object : GridLayoutManager.SpanSizeLookup() {
                                            // With SHARED_STABLE_IDS the ConcatAdapter returns its
                                            // children's ids unchanged, so user items report their
                                            // userId here.
                                            override fun getSpanSize(position: Int): Int {
                                                val id = list.adapter?.getItemId(position)
                                                // An item whose id equals Long.MAX_VALUE fills the
                                                // whole row, for example three cells when spanCount
                                                // is 3; every other item takes one cell. The lookup
                                                // is installed on item click with that click's
                                                // gridConfig, and the cast requires the list to use
                                                // a GridLayoutManager.
                                                return if (id == Long.MAX_VALUE)
                                                    gridConfig.spanCount
                                                else
                                                    1
                                            }
                                        }
                                }
                            },
                        ),
                        idProvider = { it.userId.toLong() },
                    )
                    list.adapter = ConcatAdapter(
                        ConcatAdapter.Config.Builder()
                            .setStableIdMode(ConcatAdapter.Config.StableIdMode.SHARED_STABLE_IDS)
                            .build(),
                        userAdapter,
                        footerAdapter,
                    )

                    val refreshLayout: SwipeRefreshLayout = pageLayout.findViewById(R.id.refresh)
                    val swipeRefreshHelper = SwipeRefreshHelper(refreshLayout, true)
                    val loadingView: LoadingView = pageLayout.findViewById(R.id.loading)
                    val loadingOverlay = LoadingOverlay(loadingView)
                    val pageLoader = RepositoryLoader(
                        repository = userStore,
                        swipeRefreshHelper = swipeRefreshHelper,
                        loadingOverlay = loadingOverlay,
                    )
                    runOnViewDestroy(pageLoader::destroy)

                    val listStyleHint = (view.context as HintManager.HintManagerHost).hintManager
                        .hintForMenuItem(HintManager.HintType.ListItemStyle, R.id.toolbar, R.id.list_style)

                    return@LayoutFactory UserListPresenter(
                        viewModel,
                        userAdapter.selectionHelper,
                        footerAdapter.active,
                        listStyleHint,
                    )
                },
                layout = R.layout.refreshable_list,
            ),
            idProvider = null,
        )

        val pager = view.findViewById<ViewPager2>(R.id.pager)
        val tabs = view.findViewById<TabLayout>(R.id.tabs)
        // The adapter must be set before TabLayoutMediator.attach, which creates one tab per
        // adapter item.
        pager.adapter = adapter
        tabs.addOnTabSelectedListener(
            TabSelectedListener(TitleUpdater(requireContext() as Activity, 1), tabs),
        )
        // Positions match the pages list because the adapter's source holds exactly pages.
        TabLayoutMediator(tabs, pager) { tab, position ->
            val page = pages[position]
            tab.text = tab.view.context.resources.getString(page.titleRes)
        }.attach()
        // This runs after attach so the tabs exist; if the argument page has no tab, nothing is
        // selected.
        tabForPage(tabs, requireArgs())?.let { tabs.selectTab(it, true) }

        tabForPage(tabs, LikesReceivedPage)?.let {
            // orCreateBadge adds a badge to the likes-received tab the first time, coloured from
            // the counter resources.
            it.orCreateBadge?.apply {
                backgroundColor = ResourcesCompat.getColor(
                    tabs.context.resources,
                    R.color.badge_counter_bg,
                    null,
                )
                badgeTextColor = ResourcesCompat.getColor(
                    tabs.context.resources,
                    R.color.badge_counter_text,
                    null,
                )
            }?.let {
                // LikesReceived feeds the badge through BadgeBinding and is handed to
                // addDestroyable for release.
                LikesReceived(
                    framework,
                    target = BadgeBinding(it, true),
                ).also(this@PagesFragment::addDestroyable)
            }
        }
    }

    companion object {
        /**
         * This order sets tab order and pager positions; tabForPage, the mediator and the adapter
         * all index into it.
         */
        private val pages = listOf(
            VisitorsPage,
            VisitedPage,
            FavouritesPage,
            LikesReceivedPage,
            LikesSentPage,
            LikesBothPage,
        )
    }
}
