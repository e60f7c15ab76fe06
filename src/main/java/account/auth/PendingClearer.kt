/*
 * Promotes the pending email to verifiedEmail and clears pendingEmail; when nothing is pending,
 * verifiedEmail keeps its value.
 */
package account.auth

object PendingClearer : (app.profile3.User?) -> app.profile3.User? {
    override fun invoke(user: app.profile3.User?) = user?.let {
        user.copy(
            account = user.account?.let { account ->
                account.copy(
                    pendingEmail = null,
                    verifiedEmail = account.pendingEmail ?: account.verifiedEmail
                )
            }
        )
    }
}
