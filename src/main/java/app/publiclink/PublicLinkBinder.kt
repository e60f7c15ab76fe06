/*
 * Each time the settings cursor refreshes, the current profile's avatar thumbnail, "@"-prefixed
 * username, display name and public link are pushed into five holders. The QR code and the link
 * text both get the same link. A missing profile or username sets the matching values to null.
 * interactor must be a BaseBridge, or the cast throws.
 */
package app.publiclink

import app.binding.ValueHolder
import app.host.BaseBridge
import app.host.Bridge
import app.ui.fragment.DestroyableActions
import app.util.Strings

internal class PublicLinkBinder(
    interactor: Bridge,
    avatar: ValueHolder<String?>,
    username: ValueHolder<String?>,
    displayName: ValueHolder<String?>,
    qrCode: ValueHolder<String?>,
    linkText: ValueHolder<String?>,
) : DestroyableActions() {

    init {
        with((interactor as BaseBridge).settings.cursor) {
            refresh { o ->
                avatar.value = o?.profile?.avatar?.thumbnailUrl
                username.value = o?.profile?.username?.let {
                    Strings.concat("@", it)
                }
                displayName.value = o?.profile?.displayName?.value
                o?.profile?.username?.let {
                    Strings.concat("https://magicmirror.love/@", it)
                }.also {
                    qrCode.value = it
                    linkText.value = it
                }
            }
        }
    }
}
