/*
 * Builds a call request from the player controller's current queue session and hands it to the
 * presenter's video controller, together with start, failure and missing-permission handlers. A
 * null session returns silently. A missing channel or token logs the session and starts nothing.
 */
package app.call

import app.player.PlayerController
import call.model.CallSession.CallType
import calling.CallRequest

internal class CallRequestBuilder(
    private val viewModel: CallPresenter,
    private val targetId: Int
) : (PlayerController) -> Unit {

    override fun invoke(playerController: PlayerController) {
        val session = playerController.observeQueue().value ?: return

        var callRequest: CallRequest? = null
        val channel = session.credentials?.channel
        val token = session.credentials?.token
        if (channel != null && token != null) {
            // the displayed party is the first one who is not the target
            val participant =
                if (session.caller.userId == targetId) session.participants.first { it.userId != targetId }
                else session.caller
            val caller = participant.displayedName
            val isVideo = session.type == CallType.Video
            callRequest = CallRequest(targetId, caller, channel, token, isVideo)
        } else {
            viewModel.interactor.logger().error("Invalid call data: $session")
        }

        callRequest?.let {
            viewModel.videoController.startCall(
                it,
                CallStartAction(viewModel),
                CallFailureHandler(viewModel),
                CallMissingPermissionsHandler
            )
        }
    }
}
