/*
 * Click action for rows with no editor, such as the default-language row.
 */
package app.profile2

internal object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
