/*
 * When invoked, delegates to the owner's toggleShowAge and keeps no state of its own.
 */
package app.profile2

internal class ToggleShowAgeAction(private val owner: ProfileFieldsFactory) : () -> Unit {
    override fun invoke() {
        owner.toggleShowAge()
    }
}
