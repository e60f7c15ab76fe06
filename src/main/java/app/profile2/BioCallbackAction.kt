/*
 * Opens the username editor with the current username, or with an empty string when there is none.
 */
package app.profile2

internal class BioCallbackAction(private val owner: ProfileFieldsFactory) : () -> Unit {
    override fun invoke() {
        owner.editUsername.accept(owner.currentUser?.profile?.username ?: "")
    }
}
