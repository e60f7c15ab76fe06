/*
 * A function object that makes a new CallRingtoneController for each PlayerController it is given,
 * pairing it with the app it was built with.
 */
package app.navigation2

import app.navigation.MagicMirrorApp
import app.player.PlayerController
import app.ringtone.CallRingtoneController
import runtime.base.Lambda

class AppRouteFactory(private val app: MagicMirrorApp): Lambda<CallRingtoneController>(1), (PlayerController)
-> CallRingtoneController {

    override fun invoke(controller: PlayerController) = CallRingtoneController(app, controller)
}
