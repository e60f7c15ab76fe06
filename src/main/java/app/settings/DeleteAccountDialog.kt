/*
 * Shows a confirmation dialog that asks for a password. The positive button passes the typed text
 * to the onConfirm callback from the dialog args, together with the hosting fragment cast to F.
 * Cancel only closes the dialog.
 */
package app.settings

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.dialog.BaseDialog
import love.magicmirror.R
import java.io.Serializable

class DeleteAccountDialog<F : Fragment> : BaseDialog<DeleteAccountDialog.DialogArgs<F>>() {

    /**
     * The args are Serializable, so the onConfirm lambda they hold must be serializable as well
     * for the args to serialize.
     */
    class DialogArgs<F : Fragment>(
        val fragmentClass: Class<F>,
        val onConfirm: (F, String) -> Unit
    ) : Serializable

    lateinit var passwordField: TextView

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogBuilder = AlertDialog.Builder(requireContext(), R.style.Dialog)
        dialogBuilder.setTitle(R.string.settings_delete_confirm_title)

        val layout = LayoutInflater.from(requireContext()).inflate(R.layout.delete_account_dialog, null, false)
        passwordField = layout.findViewById(R.id.password)
        dialogBuilder.setView(layout)

        dialogBuilder.setPositiveButton(R.string.settings_delete_confirm_ok) { _, _ ->
            @Suppress("UNCHECKED_CAST")
            val parent = (parentFragment ?: targetFragment) as F
            // The password is read when the button is pressed, not when the dialog is built, so it
            // holds the final typed text.
            dialogArgs.onConfirm(parent, passwordField.text.toString())
        }
        dialogBuilder.setNegativeButton(R.string.dialog_cancel) { _, _ -> }

        return dialogBuilder.create()
    }

    companion object {
        internal const val NO_FLAGS = 0
    }
}
