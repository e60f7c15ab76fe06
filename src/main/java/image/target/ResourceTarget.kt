/*
 * Glide target that hands a loaded resource to a single callback, picking the resource kind from
 * the type code.
 */
package image.target

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File

class ResourceTarget constructor(
    private val callback: ((Bitmap) -> Unit)?,
    private val type: Int
) : CustomTarget<Any>() {

    override fun onResourceReady(resource: Any, transition: Transition<in Any>?) {

        // Type 0 delivers the resource as a Bitmap; any other type treats both the callback and
        // the resource as File.
        if (type == 0)
            callback?.invoke(resource as Bitmap)
        else
            (callback as? ((File) -> Unit))?.invoke(resource as File)

    }

    override fun onLoadCleared(placeholder: Drawable?) {
        // nothing to do 'ere
    }

}
