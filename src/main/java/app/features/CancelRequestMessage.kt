/*
 * Builds the cancel-request dialog text from the triple. The third element goes in as the first
 * format argument and the second element as the second; the first element is not used. For
 * example, Triple("a", "b", "c") formats with "c" and then "b".
 */
package app.features

import android.content.Context
import love.magicmirror.R

object CancelRequestMessage : (Context, Triple<String, String, String>) -> String {
    override fun invoke(ctx: Context, triple: Triple<String, String, String>): String = ctx.getString(R.string.photo_viewer_cancel_request_message, triple.third, triple.second)
}
