/*
 * Asks the player controller for getRange on the owner's user id with true. On success it runs
 * OpenReportSheetAction for the same owner, routes errors to NoOpHandler, and then executes the
 * request.
 */
package app.features

import app.player.PlayerController

class RequestConfigurator(val owner: UserProfileViewModel) : (PlayerController) -> Unit {
    override fun invoke(p1: PlayerController) {
        p1.getRange(owner.userId, true).onSuccess(OpenReportSheetAction(owner)).onError(NoOpHandler).execute()
    }
}
