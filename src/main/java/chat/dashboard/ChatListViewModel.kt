/*
 * Backs the chat list: it reports the screen as opened, holds the session loading flag true for
 * its lifetime, and turns a row click into an analytics event plus navigation to that user's
 * ChatRoute. A refresh is reported and then resets every store in the session. Both subscriptions
 * are registered as destroy actions.
 */
package chat.dashboard

import app.ui.base.ErrorSink
import app.binding.Bindable
import app.events2.ChatSummary
import app.ui.fragment.DestroyableActions
import app.host.Bridge
import app.navigation2.ChatRoute
import app.ui.SwipeRefreshHelper as Refreshable

class ChatListViewModel(
    private val host: ErrorSink,
    private val interactor: Bridge,
    itemClick: Bindable<ChatSummary>,
    refreshable: Refreshable
) : DestroyableActions() {

    private val listCoordinator = interactor.analytics().ChatListScreen()

    init {
        listCoordinator.screen.open()
        host.session.loading().value = true
        addOnDestroyAction(itemClick.observe {
            listCoordinator.clicks.chatOpened(it.user.id)
            interactor.navigate(ChatRoute(it.user.id))
        })

        addOnDestroyAction(refreshable.addRefreshAction {
            listCoordinator.refreshes.refresh()
            // Resets every store in the session, not only the chat store.
            host.session.stores().values.forEach { it.reset() }
        })
    }

    override fun onDestroyed() {
        // Clears the loading flag that the constructor set to true.
        host.session.loading().value = false
    }
}
