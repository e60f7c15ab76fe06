/*
 * Shows a tinted status icon in an ImageView for a pair of online status and visibility mode, set
 * through the BindableText value. The status picks the tint and the mode picks the icon. Invisible
 * mode, Offline status or a null pair clear the image.
 */
package app.ui.widget2

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import app.binding.BindableText
import app.model.OnlineStatus
import app.model.VisibilityMode
import app.ui2.ViewVisibility
import love.magicmirror.R

class StatusIndicatorView(
    val imageView: ImageView
) : ViewVisibility(imageView, View.GONE), BindableText<Any?> {

    /**
     * Tints are resolved once during construction; imageView, a constructor property, is already
     * set by then.
     */
    val onlineTint = resolveColor(R.color.status_green)
    val awayTint = resolveColor(R.color.status_yellow)
    val offlineTint = resolveColor(R.color.status_red)
    /**
     * The last applied pair; null until a value is set.
     */
    var status: Pair<OnlineStatus, VisibilityMode>? = null

    /**
     * A value that is neither a Pair nor null fails the cast. An equal pair is ignored, so
     * repeated sets leave the image alone.
     */
    override var value: Any?
        get() = status
        set(value) {
            value as Pair<OnlineStatus, VisibilityMode>?
            if (value != status) {
                status = value
                if (status != null) {
                    // Online status uses onlineTint only in Online mode, and offlineTint in Date
                    // and Now. Away always uses awayTint. Now mode gets the now icon; Online and
                    // Date get the online icon.
                    when (status!!.first) {
                        OnlineStatus.Online -> {
                            when (status!!.second) {
                                VisibilityMode.Online -> setStatusImage(R.drawable.online_mode_online, onlineTint)
                                VisibilityMode.Date -> setStatusImage(R.drawable.online_mode_online, offlineTint)
                                VisibilityMode.Now -> setStatusImage(R.drawable.online_mode_now, offlineTint)
                                VisibilityMode.Invisible -> imageView.setImageDrawable(null)
                            }
                        }
                        OnlineStatus.Away -> {
                            when (status!!.second) {
                                VisibilityMode.Online -> setStatusImage(R.drawable.online_mode_online, awayTint)
                                VisibilityMode.Date -> setStatusImage(R.drawable.online_mode_online, awayTint)
                                VisibilityMode.Now -> setStatusImage(R.drawable.online_mode_now, awayTint)
                                VisibilityMode.Invisible -> imageView.setImageDrawable(null)
                            }
                        }
                        // Offline clears the icon whatever the mode.
                        OnlineStatus.Offline -> imageView.setImageDrawable(null)
                    }
                } else {
                    imageView.setImageDrawable(null)
                }
            }
        }

    fun resolveColor(colorId: Int): ColorStateList {
        return ColorStateList.valueOf(ResourcesCompat.getColor(imageView.resources, colorId, null))
    }

    /**
     * Sets the icon and its tint together, so each shown icon carries the tint chosen for it.
     */
    fun setStatusImage(iconRes: Int, tint: ColorStateList) {
        imageView.setImageResource(iconRes)
        imageView.imageTintList = tint
    }

}
