package app.album.ui

import app.binding.ValueHolder
import app.events2.AccessStatus
import app.host.BaseBridge
import app.host.Bridge
import app.image.ImageViewBinding
import app.visibility.ProfileSection
import app.ui.fragment.DestroyableActions
import app.media.Image

/**
 * Bindings of the single photo item in a [RecyclerView].
 *
 * @param interactor Thumbnail layout interactor.
 * @param image Thumbnail image.
 * @param manageImage Holder of the thumbnail image URL.
 * @param avatarBadge Avatar badge section.
 * @param croppedBadge Cropped badge section.
 * @param pendingBadge Pending moderation badge section.
 * @param deniedBadge Denied moderation badge section.
 * @param localBadge Badge of local images.
 */
class PhotoItemBinder(
    interactor: Bridge,
    val image: Image,
    manageImage: ValueHolder<String>,
    val avatarBadge: ProfileSection,
    val croppedBadge: ProfileSection,
    pendingBadge: ProfileSection,
    deniedBadge: ProfileSection,
    localBadge: ProfileSection
) : DestroyableActions() {
    /**
     * Badges are set from the image alone first, so the item has a consistent state before the
     * settings arrive.
     */
    init {
        val value = image.thumbnail
        (manageImage as ImageViewBinding).value = value
        // Hidden until the settings refresh tells whether this image is the profile avatar.
        avatarBadge.visible = false
        croppedBadge.visible = image.cropped
        pendingBadge.visible = AccessStatus.Pending == image.moderation
        deniedBadge.visible = AccessStatus.Denied == image.moderation
        localBadge.visible = image.local
        // The avatar image never shows the cropped badge
        (interactor as BaseBridge).settings.state().refresh { settings ->
            val isAvatar = image.id == settings?.profile?.avatar?.id
            // A null settings, profile or avatar makes the ids differ, so the avatar badge stays
            // hidden.
            avatarBadge.visible = isAvatar
            // The cropped badge is only ever cleared here, never re-shown, so an avatar never
            // shows both badges.
            if (isAvatar) croppedBadge.visible = false
        }
    }
}
