package app.components.ui.progress

import android.view.View
import app.binding.BindableText

/**
 * Shows an upload or timer progress on a CircularProgressBar: value is the progress (null spins
 * without one), and visible shows or hides the bar together with the views linked to it, such as
 * its background.
 */
class ProgressVisibility(
    val progressBar: CircularProgressBar,
    private val hiddenVisibility: Int = View.GONE,
) : BindableText<Float?> {

    /**
     * Empty until setViews, so at first only the bar itself shows or hides.
     */
    private var linkedViews = listOf<View>()

    /**
     * The linked views take the bar's visibility at once and follow it from then on.
     */
    fun setViews(views: List<View>) {
        // Copied, so later changes to the caller's list do not change which views follow the bar.
        linkedViews = views.toList()
        applyVisibility()
    }

    fun linkViews(views: List<View>) = setViews(views)

    /**
     * Starts from the bar's own visibility, so a bar hidden in the layout reads as not visible.
     */
    override var visible: Boolean = progressBar.visibility == View.VISIBLE
        set(value) {
            field = value
            applyVisibility()
        }

    override var value: Float? = progressBar.progress
        set(value) {
            field = value
            progressBar.progress = value
        }

    private fun applyVisibility() {
        // Hiding uses hiddenVisibility, GONE by default; INVISIBLE keeps the layout space.
        val visibility = if (visible) View.VISIBLE else hiddenVisibility
        progressBar.visibility = visibility
        linkedViews.forEach { it.visibility = visibility }
    }
}
