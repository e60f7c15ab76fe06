/*
 * Holds one row's views: two image bindings that get the same URL, a caption, and an
 * AnimatedVisibilityToggle over the selected and unselected images, which receives the click
 * callbacks. A tap on the row view passes adapterPosition to onItemSelected. The adapter writes
 * position and currentImageUrl during binding.
 */
package enumselector

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageViewBinding
import imageloading.ImageLoader
import love.magicmirror.R
import app.ui.widget.AnimatedVisibilityToggle

internal class EnumSelectorViewHolder(
        itemView: View,
        imageLoader: ImageLoader,
        private val onItemSelected: (Int) -> Unit,
        onItemClick: () -> Unit,
        onItemLongClick: (() -> Unit)?
) : RecyclerView.ViewHolder(itemView) {

    val selectedImageLoader = ImageViewBinding(itemView.findViewById<ImageView>(R.id.selected_image), imageLoader)
    val unselectedImageLoader = ImageViewBinding(itemView.findViewById<ImageView>(R.id.unselected_image), imageLoader)

    val selectionIndicator = AnimatedVisibilityToggle(
            itemView.findViewById<ImageView>(R.id.selected_image),
            itemView.findViewById<ImageView>(R.id.unselected_image),
            onItemClick,
            onItemLongClick
    )

    init {
        itemView.setOnClickListener { onItemSelected(adapterPosition) }
    }

    var position: Int? = null
    /**
     * The adapter compares against this to avoid reloading an image that has not changed.
     */
    var currentImageUrl: String? = null
    val captionView: TextView = itemView.findViewById(R.id.caption)
}
