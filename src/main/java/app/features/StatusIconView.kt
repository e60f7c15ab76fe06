/*
 * Shows an album access status as an icon on an ImageView: the four tints are loaded once from
 * color resources, and setting value picks an icon and tint for the new status, doing nothing if
 * it equals the current one.
 */
package app.features

import android.content.res.ColorStateList
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import app.events2.AccessStatus
import app.ui2.IconView
import app.binding.BindableText
import love.magicmirror.R

class StatusIconView(imageView: ImageView) : IconView(imageView, 8), BindableText<AccessStatus?> {

    var status: AccessStatus? = null

    val greenTint: ColorStateList
    val neutralTint: ColorStateList

    val redTint: ColorStateList

    val yellowTint: ColorStateList

    val imageView: ImageView

    /**
     * The view must be stored before the tints, since loadTint reads its resources.
     */
    init {
        this.imageView = imageView
        this.neutralTint = loadTint(R.color.status_neutral)
        this.yellowTint = loadTint(R.color.status_yellow)
        this.greenTint = loadTint(R.color.status_green)
        this.redTint = loadTint(R.color.status_red)
    }

    fun loadTint(colorId: Int): ColorStateList {
        val color = ResourcesCompat.getColor(this.imageView.getResources(), colorId, null)
        return ColorStateList.valueOf(color)
    }

    /**
     * A null tint leaves the previous tint on the view, so clearing to null only removes the
     * drawable.
     */
    fun showIcon(iconRes: Int?, tint: ColorStateList?) {
        if (iconRes == null) {
            this.imageView.setImageDrawable(null)
        } else {
            this.imageView.setImageResource(iconRes)
        }
        if (tint != null) {
            this.imageView.setImageTintList(tint)
        }
    }

    override var value: AccessStatus?
        get() = this.status
        set(newStatus) {
        val status = this.status
        // status starts as null, so a first assignment of null changes nothing and leaves the view
        // untouched.
        if (newStatus == status) {
            return
        }
        this.status = newStatus
        when (newStatus) {
            null -> {
                showIcon(null, null)
            }
            AccessStatus.Neutral -> {
                showIcon(R.drawable.ic_visible, this.neutralTint)
            }
            AccessStatus.Pending -> {
                showIcon(R.drawable.ic_visible, this.yellowTint)
            }
            AccessStatus.Accepted -> {
                showIcon(R.drawable.ic_visible, this.greenTint)
            }
            // Denied alone uses the invisible icon, tinted red.
            AccessStatus.Denied -> {
                showIcon(R.drawable.ic_invisible, this.redTint)
            }
        }
    }

}
