/*
 * Turns an optional lower and upper age bound into caption text through the bridge's formatter,
 * choosing one of four strings by which bounds are present.
 */
package app.filter

import love.magicmirror.R

class AgeCaptionFormatter(private val viewModel: FilterViewModel) : (Int?, Int?) -> String {
    /**
     * Both null picks the "any" string; for example (25, null) picks the at-least string with 25.
     */
    override fun invoke(from: Int?, to: Int?): String = if (from == null || to == null) {
        if (from != null) {
            viewModel.interactor.downloads.formatString(R.string.filter_age_at_least, from)
        } else if (to != null) {
            viewModel.interactor.downloads.formatString(R.string.filter_age_at_most, to)
        } else {
            viewModel.interactor.downloads.formatString(R.string.filter_age_any)
        }
    } else {
        viewModel.interactor.downloads.formatString(R.string.filter_age_between, from, to)
    }
}
