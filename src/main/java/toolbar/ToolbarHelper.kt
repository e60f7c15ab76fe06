package toolbar

import app.binding.ValueHolder
import android.app.Activity
import androidx.appcompat.app.AppCompatActivity

/**
 * Writes a fragment's text into its activity's action bar: line 1 is the title, any other line
 * the subtitle. Nothing happens without an activity or an action bar.
 */
class ToolbarHelper(private val activity: Activity?, private val line: Int = TITLE) : ValueHolder<String?> {

    /**
     * The text last set through this holder; setting it shows it as [setTitle] does.
     */
    override var value: String? = null
        set(text) {
            // Kept before it is shown, so value reads back the text even when no action bar takes
            // it.
            field = text
            setTitle(text)
        }

    /**
     * Shows text without changing value; a context that is not an AppCompatActivity, or has no
     * action bar, shows nothing.
     */
    fun setTitle(text: CharSequence?) {
        val actionBar = (activity as? AppCompatActivity)?.supportActionBar ?: return
        if (line == TITLE) {
            actionBar.title = text
        } else {
            actionBar.subtitle = text
        }
    }

    companion object {
        /**
         * Any other line, 0 included, sets the subtitle.
         */
        const val TITLE = 1
    }
}
