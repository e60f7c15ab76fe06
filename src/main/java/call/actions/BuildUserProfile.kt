/*
 * Replaces the incoming session outright with a new one built from the stored userId, name and
 * email plus the login response's userId and sessionToken.
 */
package call.actions

import datamodels.LoginResponse
import datamodels.Session

class BuildUserProfile(
    val userId: String,
    val name: String,
    val email: String,
    val response: LoginResponse
) : (Session) -> Session {
    override fun invoke(it: Session): Session {
        return Session(userId, name, email, response.userId, response.sessionToken)
    }
}
