/*
 * Refreshes an AlbumPreview whenever user data arrives: it stores the user, decides ownership by
 * id, finds the album with the preview's albumId and fills name, photo count, thumbnails and
 * access status from it.
 */
package app.features

import app.events2.AccessStatus
import app.profile3.User
import love.magicmirror.R

class AlbumUserDataUpdater(val selector: AlbumPreview, val userData: User?) : Function1<User?, Unit> {

    override fun invoke(f: User?) {
        // Also true when both the incoming user and userData are null.
        val a = f?.id == this.userData?.id
        selector.interactor.tracker.verbose("[albumselector] User data update.")
        selector.user = f
        selector.isOwnProfile = a
        val a1 = selector.user?.profile?.albums?.firstOrNull { pl -> pl.id == selector.albumId }
        selector.albumName.setValue(a1?.name)
        selector.photoCount.setValue(a1?.let { String.format(selector.interactor.getString(R.string.profile_view_photo_count), it.photos.size) })
        // Thumbnails past the album's photos are hidden; with three thumbnails and two photos the
        // third gets a null url.
        selector.thumbnails.forEachIndexed { index, thumbnail ->
            val image = a1?.photos?.getOrNull(index)
            thumbnail.setValue(image?.url)
            thumbnail.visible = image != null
        }
        // Own albums show no access status; public albums count as accepted
        selector.accessStatus.value = (
            if (selector.isOwnProfile == false && a1 != null) {
                if (!a1.isPrivate) AccessStatus.Accepted else a1.accessStatus ?: AccessStatus.Neutral
            } else {
                null
            }
        )
    }

}
