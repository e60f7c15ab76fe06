/*
 * Same as SelectedToggleView, but it inflates the unselected layout. The image is bound through
 * the app's image loader, and the title comes from a string resource given as android:text.
 */
package app.components.ui.toggle

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.ValueHolder
import app.image.ImageViewBinding
import app.di2.AppComponent
import love.magicmirror.R

@SuppressLint("ResourceType")
class UnselectedToggleView(
    context: Context,
    attrs: AttributeSet
): ConstraintLayout(context, attrs) {
    val image: ValueHolder<String?>

    init {
        inflate(context, R.layout.toggle_view_unselected, this)

        image = ImageViewBinding(
            findViewById(R.id.image),
            AppComponent.framework.imageLoader
        )

        val typedArray = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        val title = typedArray.getResourceId(0, 0)
        val titleView = findViewById<TextView>(R.id.title)
        title.takeIf { it != 0 }?.let(titleView::setText)
        // The typed array is recycled only after the title id has been read from it.
        typedArray.recycle()
    }
}
