/*
 * Error callback that only logs a failed profile enum load through the presenter's tracker.
 */
package selection

import core.model.error.ApiError

class EnumsErrorHandler(private val presenter: SelectionPresenter) : (ApiError) -> Unit {

    override fun invoke(error: ApiError) {
        presenter.interactor.tracker.error("Could not get profile enums: ${error.describe()}")
    }
}
