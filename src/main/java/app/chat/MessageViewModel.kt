/*
 * Holds optional bindings for one chat message row, the bridge, and a selected-message holder.
 * bindMessage shows the title only when a user is given and puts that user's avatar into it. It
 * also routes title clicks to that user's profile and keeps the click registration as an
 * on-destroy action.
 */
package app.chat

import app.binding.UpdateWrapper
import app.binding.ValueHolder
import app.events2.Event
import app.host.Bridge
import app.navigation2.ProfileViewDestination
import app.profile3.SimpleUser
import app.ui.fragment.DestroyableActions
import app.binding.BindableText
import app.visibility.ProfileSection

class MessageViewModel(
    val interactor: Bridge,
    val titleText: BindableText<String?>?,
    val titleClickHandler: UpdateWrapper?,
    val subtitleText: BindableText<String?>?,
    val bodyText: BindableText<String?>?,
    val bodyClickHandler: UpdateWrapper?,
    val copyHandler: UpdateWrapper?,
    val deleteHandler: UpdateWrapper?,
    val statusText: BindableText<String?>?,
    val errorText: BindableText<String?>?,
    val senderText: BindableText<String?>?,
    val retryHandler: UpdateWrapper?,
    val statusValue: ValueHolder<Event.ChatMessageEvent.MessageStatus>?,
    val statusVisibility: ProfileSection?,
    val retryVisibility: ProfileSection?,
    val selectedMessage: ValueHolder<Event.ChatMessageEvent?>
) : DestroyableActions() {

    /**
     * lateinit: reading it before it is assigned throws.
     */
    lateinit var actionMenu: ChatItem.MessageItem

    fun bindMessage(user: SimpleUser?) {
        (titleText as? ProfileSection)?.visible = user != null
        // With a null user, the title is hidden and no click handler is registered. The casts skip
        // any binding that is not of the cast type.
        if (user != null) {
            (titleText as? ValueHolder<String?>)?.value = user.avatar
            (titleClickHandler as? UpdateWrapper)?.wrap {
                interactor.navigator.navigate(ProfileViewDestination(user.userId))
            }?.let { addOnDestroyAction(it) }
        }
    }
}
