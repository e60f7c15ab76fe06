package text

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.binding.ValueHolder

/**
 * Shows a text in the action bar of the activity behind context: as its title when line is 0, as
 * its subtitle when line is 1.
 */
class TextHolder(private val context: Context, private val line: Int) : ValueHolder<String?> {

    override var value: String? = null
        set(value) {
            // The text is kept even without an action bar, so value reads back the last text set.
            field = value
            val actionBar = (context as? AppCompatActivity)?.supportActionBar ?: return
            // Any line other than 0 goes to the subtitle.
            if (line == 0) {
                actionBar.title = value
            } else {
                actionBar.subtitle = value
            }
        }
}
