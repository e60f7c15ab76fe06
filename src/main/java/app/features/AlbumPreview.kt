package app.features

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.binding.ValueHolder
import app.events2.AccessStatus
import app.host.Bridge
import app.profile3.User
import app.ui.fragment.DestroyableActions
import imageloading.ImageLoader
import love.magicmirror.R

/**
 * One album of the profile's album strip: its first photos side by side, with the album's name,
 * photo count and access status over them. [AlbumUserDataUpdater] fills it from each user update.
 */
class AlbumPreview(
    val interactor: Bridge,
    val albumId: String,
    container: ViewGroup,
    thumbnailCount: Int,
    imageLoader: ImageLoader
) : DestroyableActions() {

    var user: User? = null

    /**
     * Null until the first user update says whether the profile is the signed-in user's own.
     */
    var isOwnProfile: Boolean? = null

    private val row = LinearLayout(container.context).apply {
        orientation = LinearLayout.HORIZONTAL
        container.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private val caption = LinearLayout(container.context).apply {
        orientation = LinearLayout.VERTICAL
        container.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
    }

    val thumbnails: List<Thumbnail> = List(thumbnailCount.coerceAtLeast(1)) {
        val image = ImageView(container.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        row.addView(image, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        Thumbnail(image, imageLoader)
    }

    val albumName = Caption(addCaptionLine())

    val photoCount = Caption(addCaptionLine())

    val accessStatus: ValueHolder<AccessStatus?> =
        ProfileViewHeaderFragment.AccessStatusBinder(addCaptionLine())

    private fun addCaptionLine(): TextView = TextView(caption.context).also {
        it.setTextColor(caption.context.resources.getColor(R.color.text_primary, null))
        caption.addView(it)
    }

    /**
     * A line of the caption; a null text hides it.
     */
    class Caption(private val view: TextView) {
        fun setValue(text: String?) {
            view.text = text
            view.visibility = if (text == null) View.GONE else View.VISIBLE
        }
    }

    /**
     * One photo of the album, loaded from its URL.
     */
    class Thumbnail(private val view: ImageView, private val imageLoader: ImageLoader) {
        var visible: Boolean
            get() = view.visibility == View.VISIBLE
            set(shown) {
                view.visibility = if (shown) View.VISIBLE else View.INVISIBLE
            }

        fun setValue(url: String?) = imageLoader.load(view, url)
    }
}
