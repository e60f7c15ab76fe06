/*
 * Model for one pager page, holding an image and a caption holder. On every update of the given
 * user from the user store, it writes the image's original value into the caption holder. The
 * subscription is added to the destroy actions so it ends with the model.
 */
package app.album

import app.binding.ValueHolder
import app.host.BaseBridge
import app.host.Bridge
import app.media.Image
import app.profile3.User
import kotlin.jvm.functions.Function1
import app.ui.fragment.DestroyableActions
import kotlin.jvm.internal.FunctionReferenceImpl

class PhotoItemModel(
        interactor: Bridge,
        val photo: Image,
        userId: Int,
        val caption: ValueHolder<String?>
): DestroyableActions() {

    class PhotoUserUpdater(receiver: PhotoItemModel): FunctionReferenceImpl(1, receiver, PhotoItemModel::class.java, "updateUser", "updateUser(Lcore/model/user/User;)V", 0), Function1<User, Any?> {
        override fun invoke(p1: User) {
            val receiver = this.receiver as PhotoItemModel
            // The user payload is ignored; each update re-applies the same photo value, which the
            // fragment binds to the page's image view.
            receiver.caption.value = receiver.photo.original
        }
    }

    init {
        addOnDestroyAction((interactor as BaseBridge).userStore.userById(userId).subscribe(PhotoUserUpdater(this)))
    }
}
