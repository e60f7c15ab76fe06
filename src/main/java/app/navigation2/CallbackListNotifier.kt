/*
 * Calls each listener registered on the given CallRingtoneController, in list order, with no
 * arguments.
 */
package app.navigation2

import app.ringtone.CallRingtoneController
import runtime.base.Lambda

object CallbackListNotifier : Lambda<Unit>(1), (CallRingtoneController) -> Unit {

    override fun invoke(controller: CallRingtoneController) {
        controller.listeners.forEach { it.invoke() }
    }
}
