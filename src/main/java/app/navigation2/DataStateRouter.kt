/*
 * Picks the login screen from registration data. It opens LoginDestinationTwo once the landing is
 * passed and LoginDestinationOne otherwise.
 */
package app.navigation2

import app.account.RegistrationData
import app.navigation.BootstrapActivity
import runtime.base.Lambda

internal class DataStateRouter(private val activity: BootstrapActivity) : Lambda<Unit>(1), (RegistrationData) ->
Unit {

    override fun invoke(data: RegistrationData) {
        if(data.landingPassed) {
            LoginDestinationTwo.launch(activity)
            return
        }

        LoginDestinationOne.launch(activity)
    }
}
