/*
 * Success handler that applies ResponseIdMapper to the stored profile, but only when a handle
 * exists.
 */
package account.auth

class ResponseHandler(val host: AuthHost): (subscription.Subscription) -> Unit {
    override fun invoke(response: subscription.Subscription) {
        host.framework.store.profileSource().handle()?.updateValue(ResponseIdMapper(response))
    }
}
