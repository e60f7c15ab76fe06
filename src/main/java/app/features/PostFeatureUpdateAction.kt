/*
 * Recomputes the profile screen's status text and button visibility each time a user, possibly
 * null, is delivered. The feature flags are fetched from the store first, and every value is
 * derived inside that callback, so nothing on screen changes until the features arrive.
 */
package app.features

import app.config.Features
import app.profile3.User

class PostFeatureUpdateAction(private val state: UserProfileViewModel) :
    Function1<User?, Unit> {
    override fun invoke(userWithFeatures: User?) {
        state.interactor
            .framework
            .store
            .features()
            .fetch { features: Features ->
                val userId = userWithFeatures?.profile?.displayName?.value
                state.statusMessage.value = userId
                val profile = userWithFeatures?.profile
                val relation = userWithFeatures?.relation
                // The viewer is on someone else's profile when profileId differs from userId. Only
                // then can relation-based buttons show, while the call button shows only on one's
                // own profile.
                val secondaryUser = state.profileId != state.userId
                val allowed = !(relation?.blockSent ?: false) &&
                        !(relation?.blockReceived ?: false)
                state.callButton.visible = !secondaryUser
                // A "== false" check hides the button when relation or likeSent is null, while "?:
                // false" treats null as unset. For example, a null relation hides message and
                // favourite even though allowed stays true.
                state.messageButton.visible = secondaryUser &&
                        allowed && relation?.likeSent == false
                state.blockButton.visible = secondaryUser && allowed &&
                        (relation?.likeSent ?: false)
                state.favouriteButton.visible = secondaryUser &&
                        relation?.favourite == false
                state.unfavouriteButton.visible = secondaryUser &&
                        (relation?.favourite ?: false)
                state.shareButton.visible = secondaryUser &&
                        allowed
                state.reportButton.visible = secondaryUser &&
                        allowed && (features.videoCall ?: false) && (profile?.videoCall ?: false)
                state.videoCallButton.visible = secondaryUser &&
                        relation?.blockSent == false
                // The disposables follow the video call button: shown when it is visible,
                // suspended when not. This must run after that visibility is assigned.
                when (state.videoCallButton.visible) {
                    true -> state.disposables.show()
                    false -> state.disposables.suspend()
                }
                state.unblockButton.visible = secondaryUser &&
                        (relation?.blockSent ?: false)
                state.removeButton.visible = secondaryUser &&
                        relation?.reportSent == false
                state.avatar.visible = secondaryUser &&
                        (relation?.reportSent ?: false)
            }
    }
}
