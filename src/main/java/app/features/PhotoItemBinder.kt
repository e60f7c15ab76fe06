/*
 * Binds one paged photo item. It takes the photo1 and photo2 image views from the item view and
 * wraps them, together with the image loader of the error sink's framework, in a MutableText. It
 * returns that wrapper paired with the image as a PhotoItemBinding.
 */
package app.features

import android.view.View
import android.widget.ImageView
import app.media.Image
import app.ui.base.ErrorSink
import app.text.MutableText
import love.magicmirror.R

class PhotoItemBinder(private val holder: ErrorSink) : (View, Image) -> PhotoItemBinding {
    override fun invoke(view: View, image: Image): PhotoItemBinding {
        // Both ids must exist in the item layout passed in; findViewById returns null for a
        // missing id, and the non-null ImageView type then fails here.
        val imageView1 = view.findViewById<ImageView>(R.id.photo1)
        val imageView2 = view.findViewById<ImageView>(R.id.photo2)
        // The image loader is read from the holder on each call, so every bound item uses whatever
        // loader the holder's framework holds at that moment.
        val binding = MutableText(imageView1, imageView2, this.holder.framework.imageLoader)
        return PhotoItemBinding(image, binding)
    }
}
