package app.text

import android.content.Context
import androidx.annotation.StringRes

/**
 * Reads message texts from the app's string resources.
 */
object Messages {

    /**
     * The string with that id, its format placeholders filled with the arguments in order.
     */
    fun getString(context: Context, @StringRes id: Int, vararg args: Any?): String = context.getString(id, *args)
}
