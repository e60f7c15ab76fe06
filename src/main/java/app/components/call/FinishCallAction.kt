/*
 * Finishes the call activity, first launching the main route if it is the task root.
 */
package app.components.call

import app.navigation2.MainRoute

class FinishCallAction(private val activity: CallActivity) : Function0<Unit> {

    override fun invoke() {
        if (activity.isTaskRoot) {
            MainRoute.launch(activity)
        }
        activity.finish()
    }

}
