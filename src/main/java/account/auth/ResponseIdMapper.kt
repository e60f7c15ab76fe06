/*
 * Copies the subscription's expiration, truncated to Int, into the account's videoCallSeconds; a
 * null user or account passes through unchanged.
 */
package account.auth

class ResponseIdMapper(val response: subscription.Subscription) : (app.profile3.User?) -> app.profile3.User? {
    override fun invoke(user: app.profile3.User?) = user?.let {
        user.copy(
            account = user.account?.copy(
                videoCallSeconds = response.expiration.toInt()
            )
        )
    }
}
