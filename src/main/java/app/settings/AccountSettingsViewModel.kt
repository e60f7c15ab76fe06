/*
 * Drives the account settings screen. On creation it records a view, shows every row as disabled,
 * and follows the user store, rebuilding all rows with updateView on each user. Each notification
 * toggle goes through updateValue, which writes the edited user locally, sends the matching
 * settings request, and then stores the server's user on success or the old user on failure.
 * Clicks navigate to the subscription, account and support screens. The delete confirmation sends
 * the password to the delete-account request. Handlers passed to addOnDestroyAction are released
 * by DestroyableActions.
 */
package app.settings

import core.model.error.ApiError
import app.binding.Bindable
import app.binding.UpdateWrapper
import app.binding.ValueHolder
import app.call2.ApiCall
import app.host.BaseBridge
import app.host.Bridge
import app.navigation2.AccountDestinationOne as AccountDestination
import app.navigation2.SubscriptionDestination
import app.navigation2.AccountDestinationFour as SupportDestination
import app.ui.base.ErrorSink as AppSession
import app.ui.fragment.DestroyableActions
import billing.session.BillingApi.PurchaseQueries
import app.profile3.AccountSettings
import app.profile3.User
import ui.binding.CheckedBinding
import ui.binding.ClickSource

/**
 * Every row is injected as a binding. The class only reads and sets their value, enabled and
 * visible state and registers handlers on them.
 */
class AccountSettingsViewModel(
    val session: AppSession,
    val interactor: Bridge,
    private val callsRow: ClickSource,
    private val inAppAll: CheckedBinding,
    private val inAppMessages: CheckedBinding,
    private val inAppRequests: CheckedBinding,
    private val inAppLikes: CheckedBinding,
    private val inAppVisitors: CheckedBinding,
    private val pushAll: CheckedBinding,
    private val pushMessages: CheckedBinding,
    private val pushRequests: CheckedBinding,
    private val pushLikes: CheckedBinding,
    private val pushVisitors: CheckedBinding,
    private val billingRow: CheckedBinding,
    accountRow: UpdateWrapper,
    private val emailField: ValueHolder<String?>,
    supportRow: UpdateWrapper,
    confirmDeleteAccount: Bindable<String>
) : DestroyableActions() {

    /**
     * Analytics events.
     */
    val analytics = (interactor as BaseBridge).services.analytics().AccountSettingsScreen()

    init {
        analytics.viewed.send()
        // Called with null first so every row starts disabled until a user arrives from the store.
        updateView(null)
        (interactor as BaseBridge).userNetwork.store.value?.subscribe(::updateView)?.let { addOnDestroyAction(it) }
        // The feature flags are read at click time, so the flags of that moment decide whether to
        // navigate.
        addOnDestroyAction(callsRow.onClick {
            interactor.fileStore.features.observe {
                // Navigation happens only when the subscription feature is on; otherwise the click
                // does nothing.
                if (it.subscription == true) {
                    interactor.nav.navigate(SubscriptionDestination)
                }
            }
        })
        // In each toggle binding, the lambda edits the local copy, and the PurchaseQueries
        // extension picks the request. The string labels the analytics events.
        inAppAll.bind { value ->
            updateValue({ copy(inapp = value) }, { updateSettings(inapp = value) }, "inapp_all", value)
        }
        inAppMessages.bind { value ->
            updateValue({ copy(inappMessages = value) }, { updateSettings(inappMessages = value) }, "inapp_messages", value)
        }
        inAppRequests.bind { value ->
            updateValue({ copy(inappRequests = value) }, { updateSettings(inappRequests = value) }, "inapp_requests", value)
        }
        inAppLikes.bind { value ->
            updateValue({ copy(inappLikes = value) }, { updateSettings(inappLikes = value) }, "inapp_likes", value)
        }
        inAppVisitors.bind { value ->
            updateValue({ copy(inappVisitors = value) }, { updateSettings(inappVisitors = value) }, "inapp_visitors", value)
        }
        pushAll.bind { value ->
            updateValue({ copy(push = value) }, { updateSettings(push = value) }, "push_all", value)
        }
        pushMessages.bind { value ->
            updateValue({ copy(pushMessages = value) }, { updateSettings(pushMessages = value) }, "push_messages", value)
        }
        pushRequests.bind { value ->
            updateValue({ copy(pushRequests = value) }, { updateSettings(pushRequests = value) }, "push_requests", value)
        }
        pushLikes.bind { value ->
            updateValue({ copy(pushLikes = value) }, { updateSettings(pushLikes = value) }, "push_likes", value)
        }
        pushVisitors.bind { value ->
            updateValue({ copy(pushVisitors = value) }, { updateSettings(pushVisitors = value) }, "push_visitors", value)
        }
        // Changes of this row are ignored.
        addOnDestroyAction(billingRow.bind { })
        addOnDestroyAction(accountRow.onClick {
            interactor.nav.navigate(AccountDestination)
        })
        addOnDestroyAction(supportRow.onClick {
            interactor.nav.navigate(SupportDestination)
        })
        // The password comes from this binding's value, and the binding's remover is released on
        // destroy.
        addOnDestroyAction(confirmDeleteAccount.bind(::deleteAccount))
    }

    /**
     * Reached from the confirm-delete binding with the entered password.
     */
    private fun deleteAccount(password: String?) {
        // Recorded before the request, so it is sent even when the deletion fails.
        analytics.deleteTapped.send()
        interactor.logger.log("Confirmed delete account.")
        // A null password is sent as an empty string.
        session.framework.api.purchaseQueries().deleteAccount(password.orEmpty())
            .onSuccess { deleteAccountAction(this) }
            .onError(reportApiError(analytics.deleteTapped))
            .onError(reportError(session))
            .execute()
    }

    /**
     * Rebuilds every row from the user given. Each call sets all the values again, so any earlier
     * state is overwritten.
     */
    private fun updateView(user: User?) {
        // Visibility needs both the flags and the user, so it is set inside the features callback,
        // with the user captured.
        interactor.fileStore.features.observe {
            // The calls row and the billing row show only when the subscription feature is on, and
            // are exclusive by subscription state; an unknown profile hides both.
            callsRow.visible = (it.subscription == true
                && user?.profile?.subscribed == false)
            // For example, with subscription on: subscribed false shows only the calls row,
            // subscribed true shows only the billing row, and a null profile shows neither.
            billingRow.visible = (it.subscription == true
                && user?.profile?.subscribed == true)
        }
        // With no user or no settings, every toggle reads off and only the two master switches
        // decide enablement, so a null user leaves all rows disabled.
        user?.account?.settings.let {
            // For example, inapp=true with inappLikes=false leaves the likes toggle off but
            // enabled.
            inAppAll.value = it?.inapp == true
            // The master switch is enabled whenever there are settings, even while it is off.
            inAppAll.enabled = it != null
            inAppMessages.value = it?.inappMessages == true
            // Each category toggle is enabled only while its master switch is on; the same holds
            // for the push rows below.
            inAppMessages.enabled = it?.inapp == true
            inAppRequests.value = it?.inappRequests == true
            inAppRequests.enabled = it?.inapp == true
            inAppLikes.value = it?.inappLikes == true
            inAppLikes.enabled = it?.inapp == true
            inAppVisitors.value = it?.inappVisitors == true
            inAppVisitors.enabled = it?.inapp == true
            pushAll.value = it?.push == true
            // Enabled as inAppAll is, and it governs the push rows below.
            pushAll.enabled = it != null
            pushMessages.value = it?.pushMessages == true
            pushMessages.enabled = it?.push == true
            pushRequests.value = it?.pushRequests == true
            pushRequests.enabled = it?.push == true
            pushLikes.value = it?.pushLikes == true
            pushLikes.enabled = it?.push == true
            pushVisitors.value = it?.pushVisitors == true
            pushVisitors.enabled = it?.push == true
        }
        // A pending email is shown in preference to the verified one until it is confirmed.
        emailField.value = user?.account?.pendingEmail ?: user?.account?.verifiedEmail
    }

    /**
     * Applies one settings change locally, sends it, and reconciles the store with the response;
     * name and value label the analytics events.
     */
    private fun updateValue(
        update: AccountSettings.() -> AccountSettings,
        updateApi: PurchaseQueries.() -> ApiCall<User, ApiError>,
        name: String,
        value: Boolean
    ) {
        // The toggle is tracked before the store refresh, so it is recorded even when no user is
        // loaded.
        analytics.settingToggled.track(name, value)
        // With a null user, nothing is written and no request is sent.
        interactor.network.store.refresh { user ->
            if (user != null) {
                // The edit is applied locally before the request so the toggle reflects at once;
                // if the user has no account or settings, the copy keeps them null and the request
                // still goes out.
                val changed = user.copy(account = user.account?.copy(settings = user.account?.settings?.run(update)))
                // When the store holds no value handle, the safe call skips the write.
                interactor.network.store.value?.setValue(changed)
                // On success the server's user replaces the local edit, so any value the server
                // adjusts wins over the toggle.
                session.framework.api.purchaseQueries().updateApi()
                    .onSuccess { result -> interactor.network.store.value?.setValue(result) }
                    .onError {
                        // The failure is labelled with the same name and value as the toggle.
                        analytics.settingToggled.trackError(it.message, name, value)
                        // Restore the user as it was before the local change.
                        interactor.network.store.value?.setValue(user)
                    }
                    .execute()
            }
        }
    }
}
