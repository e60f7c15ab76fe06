/*
 * Navigates to the photo route when invoked, using the stored text as the URL.
 */
package app.chat

import app.navigation2.PhotoUrlRoute

class SendTextAction(
    private val viewModel: MessageViewModel,
    private val text: String
) : Function0<Unit> {

    override fun invoke() {
        viewModel.interactor.navigator.navigate(PhotoUrlRoute(text))
    }
}
