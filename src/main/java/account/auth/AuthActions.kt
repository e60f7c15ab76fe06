/*
 * Forwards each request to the bridge's preferences and, on success, rewrites the stored profile
 * so its pending email follows the server: an accepted new address becomes pending, and
 * requestWithParams promotes pending to verified.
 */
package account.auth

class AuthActions(val framework: app.di.AppComponents): app.host.Bridge.ResourceApi.RequestApi {
    override fun requestWithHeaders(email: String, param1: String?, param2: String?) = framework.bridge.preferences.requestWithHeaders(email, param1, param2)

    override fun requestWithParams(param1: String?, param2: String?): app.call2.ApiCall<Any?, core.model.error.ApiError>
        = framework.bridge.preferences.requestWithParams(param1, param2).onSuccess {
            // Runs only after success; when the profile source has no handle, the stored profile
            // is left unchanged.
            framework.store.profileSource().handle()?.updateValue(PendingClearer)
        }

    override fun requestWithBody(newEmail: String, param2: String?)
        = framework.bridge.preferences.requestWithBody(newEmail, param2).onSuccess {
            framework.store.profileSource().handle()?.updateValue(EmailUpdater(newEmail))
        }

    override fun cancelRequests() = framework.bridge.preferences.cancelRequests()

    /**
     * Each emitted profile is mapped through EmailExtractor, so pendingEmail streams only that
     * field.
     */
    fun observeProfile() = app.call2.ConvertedCall(framework.store.profileSource().createStream(), EmailExtractor)

    override fun pendingEmail(): app.call2.ApiCall<String?, core.model.error.ApiError> = observeProfile()
}
