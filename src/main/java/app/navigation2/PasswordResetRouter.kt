/*
 * If the reset state holds an email, it opens the fifth password reset destination with that email
 * and code. Otherwise the state holder provides RegistrationData, which DataStateRouter observes
 * to pick a login screen.
 */
package app.navigation2

import app.account.PasswordResetState
import app.account.RegistrationData
import app.navigation.BootstrapActivity
import runtime.base.Lambda

internal class PasswordResetRouter(private val activity: BootstrapActivity) : Lambda<Unit>(1), (PasswordResetState)
-> Unit {

    override fun invoke(state: PasswordResetState) {
        if (state.email != null) {
            PasswordResetDestinationFive(state.email, state.code).launch(activity)
            return
        }

        activity.framework.stateHolder.provide(RegistrationData::class.java, RegistrationData(), true)
            .observe(DataStateRouter(activity))
    }
}
