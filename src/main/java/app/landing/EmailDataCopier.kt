/*
 * Returns a copy of the given registration data with landingPassed set to true.
 */
package app.landing

import app.account.RegistrationData

object EmailDataCopier : (RegistrationData) -> RegistrationData {

    override fun invoke(data: RegistrationData): RegistrationData {
        return data.copy(landingPassed = true)
    }

}
