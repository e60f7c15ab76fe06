/*
 * Sets up a user profile screen: every action button, the status message and the avatar start
 * hidden, and each button and dialog result is bound to its action object, with button clicks and
 * the video call dialog result released on destroy. Once the current profile loads, its id is kept
 * and updates for userId go to PostFeatureUpdateAction. requestPermissionsFor asks the given
 * permissions in order before posting a call request.
 */
package app.features

import app.binding.Refreshable
import app.binding.ValueHolder
import app.host.Bridge
import app.hint.HintController
import app.profile3.User
import app.ui.fragment.DestroyableActions
import app.bindable.IconView as ActionView
import app.permissions.RuntimePermission as PermissionItem
import app.visibility.ProfileSection

class UserProfileViewModel(val interactor: Bridge, val userId: Int, val statusMessage: ValueHolder<String?>, val callButton: ActionView, val messageButton: ActionView, val blockButton: ActionView, val favouriteButton: ActionView, val unfavouriteButton: ActionView, val shareButton: ActionView, val reportButton: ActionView, val permissions: List<PermissionItem>, val videoCallDialog: Refreshable<Boolean>, 
    val videoCallButton: ActionView, val unblockButton: ActionView, val removeButton: ActionView, val blockDialog: Refreshable<Boolean>, val unblockDialog: Refreshable<Boolean>, val reportDialog: Refreshable<Boolean>,
    val avatar: ProfileSection, val disposables: HintController, val onVideoCall: () -> Unit, val onMessage: () -> Unit, val onRetry: () -> Unit, val onBack: () -> Unit) : DestroyableActions() {

    /**
     * Id of the current profile, null until the profile source answers or when it has none.
     */
    var profileId: Int? = null
    
    init {
        this.statusMessage.value = null
        this.callButton.visible = false
        this.messageButton.visible = false
        this.blockButton.visible = false
        this.favouriteButton.visible = false
        this.unfavouriteButton.visible = false
        this.shareButton.visible = false
        this.reportButton.visible = false
        this.videoCallButton.visible = false
        addOnDestroyAction(this.videoCallButton.onClick(BlockDismissAction(this)))
        this.blockDialog.onResult(BlockUserCallback(this))
        this.unblockButton.visible = false
        addOnDestroyAction(this.unblockButton.onClick(RefreshAction(this)))
        this.unblockDialog.onResult(UnblockUserAction(this))
        this.removeButton.visible = false
        addOnDestroyAction(this.removeButton.onClick(ReloadAction(this)))
        this.reportDialog.onResult(ReportUserAction(this))
        this.avatar.visible = false
        
        addOnDestroyAction(this.callButton.onClick(OpenSupportAction(this)))
        addOnDestroyAction(this.messageButton.onClick(LikeUserAction(this)))
        addOnDestroyAction(this.blockButton.onClick(UnlikeUserAction(this)))
        addOnDestroyAction(this.favouriteButton.onClick(FavouriteActionReference(this)))
        addOnDestroyAction(this.unfavouriteButton.onClick(UnfavouriteActionBinding(this)))
        addOnDestroyAction(this.shareButton.onClick(ProfileActionBinding(this)))
        // The report button's click is bound to videoCallDialog, whose result goes to
        // VisitPermissionCallback below.
        addOnDestroyAction(this.reportButton.onClick(RequestAccessBinding(this.videoCallDialog)))

        addOnDestroyAction(this.videoCallDialog.onResult(VisitPermissionCallback(this)))
        
        // The userId subscription is made only after the current profile arrives, so profileId is
        // already set when updates come in.
        interactor.framework.store.profileSource().refresh { user: User? ->
            this.profileId = user?.id
            // Observe the profile's user
            addOnDestroyAction(interactor.settings.observeUser(userId).subscribe(PostFeatureUpdateAction(this)))
        }
    }

    /**
     * Asks one permission at a time and recurses on the rest only after a grant; a denial logs and
     * stops, so no call is made. With [A, B] both granted, the list shrinks to [B], then empty,
     * and the call request is posted to the main thread; an empty list posts it at once.
     */
    fun requestPermissionsFor(remaining: List<PermissionItem>) {
        if (remaining.isEmpty()) {
            interactor.tracker.info("Calling user $userId")
            interactor.framework.mainThread.post(CallRequestAction(this))
        } else {
            val permission = remaining.first()
            permission.ask { granted: Boolean ->
                if (granted) {
                    interactor.tracker.debug("Permission granted: ${permission.permissionName()}")
                    // subList gives a view of the same list, so no elements are copied.
                    requestPermissionsFor(remaining.subList(1, remaining.size))
                } else {
                    interactor.tracker.warn("Permission denied: ${permission.permissionName()}")
                }
                Unit
            }
        }
    }

    /**
     * Dismisses the hint controller when this model is destroyed.
     */
    override fun onDestroyed() {
        this.disposables.dismiss()
    }

}
