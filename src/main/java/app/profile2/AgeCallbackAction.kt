/*
 * Opens the birth date editor with the current user's birth date, or with null when there is none.
 */
package app.profile2

internal class AgeCallbackAction(private val owner: ProfileFieldsFactory) : () -> Unit {
    override fun invoke() {
        owner.editBirthdate.accept(owner.currentUser?.profile?.birthDate)
    }
}
