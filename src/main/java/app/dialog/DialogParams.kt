/*
 * Holds the caller fragment's class, the theme (as requestCode) and four optional text providers
 * for the title, the message and both buttons.
 */
package app.dialog

import android.content.Context
import androidx.fragment.app.Fragment
import java.io.Serializable

class DialogParams<F : Fragment>(
    val fragmentClass: Class<F>,
    val requestCode: Int,
    val titleProvider: ((Context) -> CharSequence?)?,
    val messageProvider: ((Context) -> CharSequence?)?,
    val positiveProvider: ((Context) -> CharSequence?)?,
    val negativeProvider: ((Context) -> CharSequence?)?,
) : Serializable
