/*
 * Bundles the request and cache actions with an Onboarding account API, all built on one framework
 * instance.
 */
package account.auth

class AuthProviders(val framework: app.di.AppComponents): app.host.Bridge.ResourceApi {
    val actions = AuthActions(framework)
    val verification = VerificationActions(framework)

    override val requests get() = actions
    override val batches get() = verification
    override val account: app.host.Bridge.OnboardingApi = app.session.Onboarding(framework)
}
