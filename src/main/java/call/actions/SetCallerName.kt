/*
 * Returns a copy of the session with its password field set to the given name.
 */
package call.actions

import datamodels.Session

class SetCallerName(val name: String) : (Session) -> Session {
    override fun invoke(it: Session): Session {
        return it.copy(password = name)
    }
}
