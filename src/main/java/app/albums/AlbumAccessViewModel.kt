/*
 * Fills one album access row from an AlbumAccess record: it sets the avatar, picks a status
 * message by direction (received or sent) and status, and decides which of the two icons appear
 * and what call each runs. Button calls come from the album settings on the bridge, which is cast
 * to BaseBridge for this. Click handlers are stored as destroy actions, so they are released with
 * the view model.
 */
package app.albums

import androidx.annotation.StringRes
import app.binding.ValueHolder
import app.call2.ApiCall.ObservableCall
import app.events2.AccessStatus
import app.events2.AlbumAccess
import app.events2.Direction
import app.host.BaseBridge
import app.host.Bridge
import app.ui.fragment.DestroyableActions
import core.model.error.ApiError
import app.bindable.IconView
import love.magicmirror.R

internal class AlbumAccessViewModel constructor(private val interactor: Bridge,
                                                private val access: AlbumAccess,
                                                title: ValueHolder<String?>,
                                                message: ValueHolder<Triple<String, Boolean, Array<out Any?>>>,
                                                private val sentButton: IconView,
                                                private val receivedButton: IconView
) : DestroyableActions() {


    init {

        title.value = access.user.avatar
        // The display name may be null; its value then goes into the message arguments as null.
        val moderatedName = access.user.displayName

        //Set the text message that is shown to the user.
        message.value = if (access.direction == Direction.Received)
        {
            when(access.access) {
                // Neither direction has a message for Neutral, so constructing a row for a Neutral
                // record throws here, before any button is set up.
                AccessStatus.Neutral -> throw IllegalStateException("${AccessStatus.Neutral.name} " +
                        "state access request.")
                AccessStatus.Pending -> formatStatus(R.string.album_access_received_pending,
                        moderatedName?.value, access.albumName)

                AccessStatus.Accepted -> formatStatus(R.string.album_access_received_accepted,
                        moderatedName?.value, access.albumName)

                AccessStatus.Denied -> formatStatus(R.string.album_access_received_denied,
                        moderatedName?.value, access.albumName)
            }
        } else {
            when(access.access) {
                AccessStatus.Neutral -> throw IllegalStateException("${AccessStatus.Neutral.name} " +
                        "state access request.")

                AccessStatus.Pending -> formatStatus(R.string.album_access_sent_pending,
                        moderatedName?.value, access.albumName)

                AccessStatus.Accepted ->formatStatus(R.string.album_access_sent_accepted,
                        moderatedName?.value, access.albumName)

                AccessStatus.Denied -> formatStatus(R.string.album_access_sent_denied,
                        moderatedName?.value, access.albumName)
            }
        }

        // Show action buttons based on the state of this response.
        if (access.direction == Direction.Received) {
            when(access.access) {
                AccessStatus.Neutral -> updateButtons(null, null)

                // Received and pending: accept runs listFilter and deny runs listPage, both keyed
                // by album id, requester's user id and request id.
                AccessStatus.Pending ->
                    updateButtons((interactor as BaseBridge).settings.albums.listFilter(access.albumId,
                            access.user.userId, access.id),
                            (interactor as BaseBridge).settings.albums.listPage(access.albumId,
                                    access.user.userId, access.id))

                // Received and accepted: only the deny icon shows, running the same listPage call
                // as for a pending request.
                AccessStatus.Accepted ->
                    updateButtons(null,
                            (interactor as BaseBridge).settings.albums.listPage(access.albumId,
                                    access.user.userId, access.id))

                // Received and denied: both icons are hidden.
                AccessStatus.Denied -> updateButtons(null, null)

            }
        } else {
            when(access.access) {
                AccessStatus.Neutral -> updateButtons(null, null)

                // Sent and pending: only the deny icon shows, running listByName with the request
                // id.
                AccessStatus.Pending ->
                    updateButtons(null, (interactor as BaseBridge).settings.albums.listByName(access.id))

                // Sent requests that are accepted or denied show no icons.
                AccessStatus.Accepted -> updateButtons(null, null)

                AccessStatus.Denied -> updateButtons(null, null)
            }
        }
    }

    /**
     * Produces the message holder's value: the raw resource string, a false flag and the
     * unformatted argument array. For a received pending request the arguments are the display
     * name, then the album name.
     */
    fun formatStatus(@StringRes resId: Int,
                     vararg args: Any?) : Triple<String, Boolean, Array<out Any?>>
    {
        return Triple(interactor.downloads.getString(resId), false, args)
    }

    /**
     * An icon is visible only when its call is non-null; its click handler is registered either
     * way and does nothing when the call is null.
     */
    fun updateButtons(accept: ObservableCall<*, ApiError>?, deny: ObservableCall<*, ApiError>?) {

        sentButton.visible = accept != null
        receivedButton.visible = deny != null

        // Each handler's registration result is kept as a destroy action, so both click listeners
        // are released when the view model is destroyed.
        addOnDestroyAction(sentButton.onClick { accept?.execute() })
        addOnDestroyAction(receivedButton.onClick { deny?.execute() })
    }
}
