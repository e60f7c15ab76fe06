/*
 * Copies the session with the given email as its login, but only when its method is "email";
 * otherwise it returns the session unchanged.
 */
package call.actions

import datamodels.Session

class SetChannelValue(val email: String) : (Session) -> Session {
    override fun invoke(it: Session): Session {
        if (it.method == "email") {
            return it.copy(login = email)
        }
        return it
    }
}
