package app.loading

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar
import app.binding.ValueHolder

/**
 * A spinner in a dialog over the whole activity, shown while value is true; a cancelable overlay
 * can be dismissed with Back.
 */
class LoadingOverlay(
    private val activity: Activity,
    private val cancelable: Boolean = true,
) : ValueHolder<Boolean?> {

    private var dialog: Dialog? = null

    override var value: Boolean? = false
        set(value) {
            field = value
            // A null value counts as false and hides the overlay.
            if (value == true) show() else hide()
        }

    private fun show() {
        // No second dialog is made over a shown one, and none at all for a finishing activity.
        if (dialog?.isShowing == true || activity.isFinishing) {
            return
        }
        dialog = Dialog(activity).apply {
            setContentView(ProgressBar(activity).apply { isIndeterminate = true })
            // The window is transparent, so only the spinner is seen.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(cancelable)
            // Touches outside never dismiss it; only Back does, and only when cancelable.
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    private fun hide() {
        dialog?.dismiss()
        // The dialog is dropped so the next show builds a new one.
        dialog = null
    }
}
