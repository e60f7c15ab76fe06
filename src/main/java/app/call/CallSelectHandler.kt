/*
 * For a non-null user, queues a CallRequestBuilder for that user's id; a null user is ignored.
 */
package app.call

import app.profile3.User

internal class CallSelectHandler(
    private val viewModel: CallPresenter
) : (User?) -> Unit {

    override fun invoke(user: User?) = user?.run {
        viewModel.state.update(CallRequestBuilder(viewModel, userId))
    } ?: Unit
}
