package ui

import androidx.fragment.app.Fragment
import app.dialog2.SelectorDialogFragment

/**
 * Shows the options as a list of rows, each with its icon; the callback gets the fragment found
 * again when the choice is made and the key of the chosen row.
 */
fun <F : Fragment, T : Any> showOptionsDialog(
    fragment: F,
    title: CharSequence?,
    items: Map<T, *>?,
    iconResIds: Map<T, Int>?,
    message: CharSequence?,
    callback: (F, T) -> Unit,
) {
    // The callback gets this, the receiver the dialog passes back, not the captured fragment.
    SelectorDialogFragment.show(fragment, title, items, iconResIds, message) { selection: T ->
        callback(this, selection)
    }
}
