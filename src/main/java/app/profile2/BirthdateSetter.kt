/*
 * Pushes a day picked in the date dialog, or null, into the fragment's birthdate result.
 */
package app.profile2

internal object BirthdateSetter : (ProfileEditFragment, Int?) -> Unit {
    override operator fun invoke(fragment: ProfileEditFragment, birthdate: Int?) {
        fragment.birthdateDialog.result.accept(birthdate)
    }
}
