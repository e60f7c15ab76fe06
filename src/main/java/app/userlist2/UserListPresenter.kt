/*
 * Sets up the user list's behaviour when it is constructed. It logs an open analytics event, turns
 * item clicks into navigation to the user's profile, and drives the loading indicator from
 * threadIndex. It also shows the hint once. Its subscriptions are registered as destroy actions,
 * and onDestroyed suspends the hint.
 */
package app.userlist2

import app.binding.Bindable
import app.binding.MutableValue
import app.hint.HintController
import app.hint.HintManager
import app.host.BaseBridge
import app.host.Bridge
import app.navigation2.ProfileViewDestination
import app.ui.fragment.DestroyableActions
import app.profile3.User

class UserListPresenter(
  private val interactor: Bridge,
  click: Bindable<User>,
  private val loadingIndicator: MutableValue<Boolean>,
  private val hintManager: HintController

) : DestroyableActions() {

  init {
    // The interactor must be a BaseBridge and the hint controller a HintManager.SingleShot, or the
    // casts throw.
    val bridge = interactor as BaseBridge
    val analyticsEvents = bridge.analytics()
    val userListAnalytics = analyticsEvents.framework.tracker.withParams("userlist", emptyMap())
    val openEvent = analyticsEvents.PlainEvent(userListAnalytics, "open")
    analyticsEvents.PlainEvent(userListAnalytics, "refresh")
    analyticsEvents.PlainEvent(userListAnalytics, "search")
    analyticsEvents.ParamEvent<Any?>(userListAnalytics, "change_style", "style")
    openEvent.init()

    // Each selected user goes to userClick, and the subscription ends with the presenter.
    addOnDestroyAction(click.observe(this::userClick))

    // The indicator is shown only while loading with a non-zero count
    addOnDestroyAction(
        bridge.framework.state.threadIndex.observeFlag { count: Int, loading: Boolean ->
          loadingIndicator.value = count != 0 && loading
        }
    )

    (hintManager as HintManager.SingleShot).show()
  }

  private fun userClick(user: User) {
    interactor.tracker.log("User item ${user.userId} clicked.")
    interactor.navigate(
        ProfileViewDestination(
            user.userId
        )
    )
  }

  override fun onDestroyed() {
    hintManager.suspend()
  }
}
