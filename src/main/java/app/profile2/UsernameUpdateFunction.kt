/*
 * Sends a confirmed username change, old name first, and re-fetches the profile on success.
 */
package app.profile2

internal class UsernameUpdateFunction(private val fieldsFactory: ProfileFieldsFactory): (String?, Boolean) -> Unit {
    override fun invoke(username: String?, confirmed: Boolean) {
        // A cancelled dialog does nothing; a missing current or new name is sent as empty text.
        if (confirmed) {
            fieldsFactory.interactor.framework.api.purchaseQueries()
                .changeUsername(fieldsFactory.currentUser?.profile?.username ?: "", username ?: "")
                .onSuccess { fieldsFactory.interactor.network.profile().fetch().execute() }
                .execute()
        }
    }
}
