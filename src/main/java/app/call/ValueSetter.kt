/*
 * Writes the given boolean straight into the presenter's videoEnabled value.
 */
package app.call

internal class ValueSetter(
    private val viewModel: CallPresenter
) : (Boolean) -> Unit {

    override fun invoke(state: Boolean) = viewModel.videoEnabled.setValue(state)
}
