/*
 * Keeps an album's photo list in step with a user's profile and, once only, moves the viewer to a
 * requested starting photo. On construction it subscribes to the user store for the given user. It
 * adds that subscription to its destroy actions, so updates stop when this object is destroyed.
 * Each update looks up the album by id and pushes its images into the shared photo holder.
 */
package app.album

import app.binding.ValueHolder
import kotlin.jvm.functions.Function1
import app.host.BaseBridge
import app.host.Bridge
import app.media.Image
import app.profile3.User
import app.ui.fragment.DestroyableActions
import kotlin.jvm.internal.FunctionReferenceImpl

class AlbumViewModel(
        interactor: Bridge,
        userId: Int,
        val albumId: String,
        val initialPhotoId: String?,
        val photoList: ValueHolder<List<Image>>,
        val onPhotoSelected: Function1<Int, Unit>
): DestroyableActions() {

    /**
     * Stays true until the first update that finds the album, so later profile updates never move
     * the pager back to the starting photo.
     */
    private var firstLoad = true

    /**
     * A null user, a missing profile or an album id that is absent leaves the photo list unchanged
     * and firstLoad still true.
     */
    class AlbumUserUpdater(receiver: AlbumViewModel): FunctionReferenceImpl(1, receiver, AlbumViewModel::class.java, "updateUser", "updateUser(Lcore/model/user/User;)V", 0), Function1<User?, Any?> {
        override fun invoke(p1: User?) {
            val receiver = this.receiver as AlbumViewModel
            p1?.profile?.albums
                    ?.find { it.id == receiver.albumId }
                    ?.run {
                        receiver.photoList.value = images
                        if (receiver.firstLoad) {
                            receiver.initialPhotoId
                                    ?.let { photoId -> images.indexOfFirst { it.id == photoId }.takeIf { it != -1 } }
                                    ?.run(receiver.onPhotoSelected::invoke)
                            receiver.firstLoad = false
                        }
                    }
        }
    }

    init {
        addOnDestroyAction((interactor as BaseBridge).userStore.userById(userId).subscribe(AlbumUserUpdater(this)))
    }
}
