package app.dialog2

import android.view.View
import androidx.fragment.app.Fragment

/**
 * Hands the chosen key to the fragment that asked, found again by its class, and closes the
 * dialog. With no such fragment resumed the choice is dropped.
 */
class ItemClickListener<F : Fragment, T : Any>(
    private val dialog: SelectorDialogFragment<F, T>,
    private val key: T,
) : View.OnClickListener {

    override fun onClick(view: View) {
        val args = dialog.args
        dialog.findFragment(args.fragmentClass)?.let { fragment ->
            args.callback.invoke(fragment, key)
        }
        dialog.dismiss()
    }
}
