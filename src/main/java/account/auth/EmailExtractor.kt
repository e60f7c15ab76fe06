/*
 * Reads the pending email; null when the user or account is null.
 */
package account.auth

object EmailExtractor : (app.profile3.User?) -> String? {
    override fun invoke(user: app.profile3.User?) = user?.account?.pendingEmail
}
