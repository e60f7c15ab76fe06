/*
 * Opens the photo route for the image content's URL when invoked, and does nothing when that URL
 * is null.
 */
package app.chat

import app.events2.Event
import app.navigation2.PhotoUrlRoute

class CopyMessageAction(
    private val message: Event.ChatMessageEvent.MessageContent.ImageContent,
    private val viewModel: MessageViewModel
) : Function0<Unit> {

    override fun invoke() {
        val url = message.image.url
        if (url != null) {
            viewModel.interactor.navigator.navigate(PhotoUrlRoute(url))
        }
    }
}
