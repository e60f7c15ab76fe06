package account.auth

class VerificationActions(val framework: app.di.AppComponents): app.host.Bridge.ResourceApi.CacheApi {
    /**
     * The third argument, true, and the default PasswordResetState are passed as given to
     * handleFor.
     */
    override fun observeCache() = framework.store.handleFor(app.account.PasswordResetState::class.java, app.account.PasswordResetState(), true)
    override fun removeCache(email: String) = framework.bridge.preferences.removeCache(email)
    /**
     * Unlike removeCache this goes through deviceInfo, not preferences.
     */
    override fun storeCache(email: String, code: String, param3: String?) = framework.bridge.deviceInfo.storeCache(email, code, param3)

    private val emailActions = AuthActions(framework)

    /**
     * Goes through [AuthActions], so the new email is stored as pending once the server takes it.
     */
    override fun requestWithBody(newEmail: String, password: String?) = emailActions.requestWithBody(newEmail, password)
    override fun cancelRequests() = emailActions.cancelRequests()
}
