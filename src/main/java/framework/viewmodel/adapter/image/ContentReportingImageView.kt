package framework.viewmodel.adapter.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Extends the default ImageView to provide a listener that is called when
 * content is set (non-null) or unset.
 */
class ContentReportingImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    /**
     * Receives true when content was set and false when it was cleared.
     */
    var newContent: ((Boolean) -> Unit)? = null

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        // Invoked after the superclass call, so the listener sees the view already updated.
        newContent?.invoke(bm != null)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        newContent?.invoke(drawable != null)
    }

    override fun setImageURI(uri: Uri?) {
        super.setImageURI(uri)
        // Reports only whether a URI was given, not whether it produced an image.
        newContent?.invoke(uri != null)
    }
}
