/*
 * A function object that builds a new IncomingCallManager, imported as ProfileFlow, for each
 * PlayerController it gets. Each one reuses the app and components given at construction.
 */
package app.navigation2

import app.di.AppComponents
import app.call.incoming.IncomingCallManager as ProfileFlow
import app.navigation.MagicMirrorApp
import app.player.PlayerController
import runtime.base.Lambda

class ProfileFlowFactory(private val app: MagicMirrorApp, private val framework: AppComponents) :
    Lambda<ProfileFlow>(1), (PlayerController) -> ProfileFlow {

    override fun invoke(controller: PlayerController) = ProfileFlow(app, framework, controller)
}
