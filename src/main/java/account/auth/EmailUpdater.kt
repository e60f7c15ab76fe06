/*
 * Returns a copy with pendingEmail replaced; a null user or null account passes through unchanged.
 */
package account.auth

class EmailUpdater(val email: String) : (app.profile3.User?) -> app.profile3.User? {
    override fun invoke(user: app.profile3.User?) = user?.let {
        user.copy(
            account = user.account?.copy(pendingEmail = email)
        )
    }
}
