/*
 * A deferred callback that, when invoked, passes its stored chat message to the host's
 * onChatMessage.
 */
package app.profile.request

import app.events2.Event
import app.profile.request.RequestListener as ProfileHost

internal class ReloadAction(
    private val host: ProfileHost,
    private val request: Event.ChatMessageEvent
) : (() -> Unit) {

    override fun invoke() {
        host.onChatMessage(request)
    }
}
