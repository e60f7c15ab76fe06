/*
 * Relays the birthdate picked in the dialog into the fragment's birthdatePicker result emitter.
 */
package app.registration

object BirthdateCallback : (RegistrationFragment, Int?) -> Unit {

    override fun invoke(fragment: RegistrationFragment, value: Int?) {
        fragment.birthdatePicker.result.emit(value)
    }
}
