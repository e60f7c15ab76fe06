/*
 * Binds a profile screen to the current user and feature flags, and wires its taps to navigation,
 * online-mode changes and logout. Every listener is registered through addOnDestroyAction so it is
 * released with the presenter, and onDestroyed suspends the three hint dialogs. The online-mode
 * flow runs from a click that refreshes onlineModeUpdate, through its subscription, into
 * updateOnlineMode, which reports progress to flow.onlineModeStore. Logout runs from a click that
 * refreshes logoutDialog to handleLogoutConfirmation, which reports to flow.events.
 */
package app.profile

import app.binding.Refreshable
import app.binding.UpdateWrapper
import app.binding.ValueHolder
import app.config.Features
import app.hint.HintController
import app.host.BaseBridge
import app.host.Bridge
import app.navigation.MagicMirrorApp
import app.navigation2.AccountDestinationTwo as EmailConfirmationDestination
import app.navigation2.LocationSettingsDestination
import app.navigation2.LoginDestinationOne as LoginDestination
import app.navigation2.SettingsDestinationTwo as SettingsDestination
import app.navigation2.UploadAvatarDestination
import app.ui.base.ErrorSink
import app.ui.fragment.DestroyableActions
import app.bindable.IconView
import core.model.error.ApiError
import app.model.VisibilityMode
import app.profile3.User

class ProfilePresenter(
	val errorSink: ErrorSink,
	val interactor: Bridge,
	val userName: ValueHolder<String?>,
	val userEmail: ValueHolder<String?>,
	val onlineModeButton: IconView,
	val offlineModeButton: IconView,
	val verifiedBadge: IconView,
	val unverifiedBadge: IconView,
	val featureDialog: HintController,
	val onlineData: ValueHolder<VisibilityMode?>,
	onlineModeClick: UpdateWrapper,
	onlineModeUpdate: Refreshable<VisibilityMode>,
	val onlineModeDialog: HintController,
	val photoUrl: ValueHolder<String?>,
	locationClick: UpdateWrapper,
	val pendingDialog: HintController,
	settingsClick: IconView,
	logoutClick: UpdateWrapper,
	logoutDialog: Refreshable<Boolean>
) : DestroyableActions() {
	/**
	 * Declared before init because property initializers and init blocks run in source order, and
	 * init uses flow right away.
	 */
	val flow = (interactor as BaseBridge).downloads.screens()
		.SettingsScreen()

	init {
		val bridge = interactor as BaseBridge
		flow.refresher.refresh()
		bridge.framework.session.features()
			.fetch { features: Features ->
				if (features.subscription == true) {
					addOnDestroyAction(onlineModeButton.onClick(RefreshFeaturesAction(this)))
					addOnDestroyAction(offlineModeButton.onClick(RefreshStateAction(this)))
				}
			}
		addOnDestroyAction(verifiedBadge.onClick {
			interactor.downloads.navigate(UploadAvatarDestination(false))
		})
		addOnDestroyAction(unverifiedBadge.onClick {
			featureDialog.dismiss()
			interactor.downloads.navigate(EmailConfirmationDestination)
		})
		addOnDestroyAction(onlineModeClick.onClick {
			onlineModeDialog.dismiss()
			onlineModeUpdate.refresh()
		})
		// Each VisibilityMode this refreshable yields is passed to updateOnlineMode.
		addOnDestroyAction(onlineModeUpdate.subscribe(this::updateOnlineMode))
		addOnDestroyAction(locationClick.onClick {
			pendingDialog.dismiss()
			interactor.downloads.navigate(LocationSettingsDestination)
		})
		addOnDestroyAction(settingsClick.onClick {
			interactor.downloads.navigate(SettingsDestination)
		})
		val companion = MagicMirrorApp.Companion
		val companion2 = MagicMirrorApp.Companion
		settingsClick.visible = false
		addOnDestroyAction(logoutClick.onClick {
			flow.events.track()
			logoutDialog.refresh()
		})
		addOnDestroyAction(logoutDialog.onResult(this::handleLogoutConfirmation))
		// Clears every bound value and hides all four icons before the first profile arrives; a
		// null user also keeps the hints from showing.
		updateProfile(null, null)
		// Each profile emission starts a fresh features fetch, so FeaturesListener receives the
		// user together with the current flags.
		bridge.network.profile()
			.subscribe { user: User ->
				interactor.framework.session.features()
					.fetch(FeaturesListener(this, user))
			}
	}

	override fun onDestroyed() {
		featureDialog.suspend()
		onlineModeDialog.suspend()
		pendingDialog.suspend()
	}

	/**
	 * The store is told the request started before the network call, then succeeded or failed with
	 * the same mode.
	 */
	private fun updateOnlineMode(onlineMode: VisibilityMode) {
		flow.onlineModeStore.started(onlineMode)
		interactor.network.setOnlineMode(onlineMode)
			.onSuccess { flow.onlineModeStore.succeeded(onlineMode) }
			.onError { error: ApiError ->
				flow.onlineModeStore.failed(
					onlineMode,
					error
				)
			}
			.execute()
	}

	/**
	 * True calls the logout API, and the block given to execute closes the session, clears the
	 * cache, logs and navigates to login, in that order; false records a cancel event.
	 */
	private fun handleLogoutConfirmation(logoutBoolean: Boolean) {
		if (logoutBoolean) {
			errorSink.framework.api.logout()
				.onSuccess { flow.events.success() }
				.onError(flow.events::error)
				.execute {
					errorSink.framework.session.close {
						errorSink.framework.cache.clear()
						interactor.tracker.log("Logged out.")
						interactor.downloads.navigate(LoginDestination)
					}
				}
		} else {
			flow.events.cancel()
		}
	}

	/**
	 * Example: subscription flag true and profile.subscribed true shows only the online button;
	 * subscribed null hides both, since neither == true nor == false matches.
	 */
	fun updateProfile(user: User?, cache: Features?) {
		userName.value = user?.profile?.avatar?.thumbnail
		userEmail.value = user?.profile?.displayName?.value
		onlineModeButton.visible = cache?.subscription == true && user?.profile?.subscribed == true
		offlineModeButton.visible = cache?.subscription == true && user?.profile?.subscribed == false
		val placeholder = user?.profile?.avatar?.placeholder
		verifiedBadge.visible = placeholder == true
		val pending = user?.account?.pendingEmail
		// Example: placeholder null and pendingEmail "" leaves both badges hidden; a non-empty
		// pending email with no placeholder shows this one.
		unverifiedBadge.visible = placeholder != true && pending != null && pending.isNotEmpty()
		onlineData.value = user?.profile?.onlineMode
		photoUrl.value = user?.profile?.location?.fullText
		if (user != null) {
			featureDialog.show()
			onlineModeDialog.show()
			pendingDialog.show()
		}
	}
}
