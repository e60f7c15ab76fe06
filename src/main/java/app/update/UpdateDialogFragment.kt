/*
 * Fragment that owns the update dialog, built with a title, a styled message and "yes" and "later"
 * buttons. When attached, it starts an UpdateCheckPresenter, which decides whether the dialog is
 * shown and handles its result.
 */
package app.update

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.dialog.DialogBuilder
import app.ui.base.BaseFragment
import love.magicmirror.R

class UpdateDialogFragment : BaseFragment<Any>() {
    val dialog: DialogBuilder<*> =
        DialogBuilder(this, R.style.Dialog) { dialog }.apply {
            titleFormat(R.string.update_dialog_title)
            message(UpdateMessageCreator())
            positiveFormat(R.string.update_dialog_yes)
            negativeFormat(R.string.update_dialog_later)
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        addDestroyable(
            UpdateCheckPresenter(viewModel, dialog)
        )
    }

    companion object {
        val TAG: String = UpdateDialogFragment::class.java.name

        /**
         * Adds the fragment only if none with TAG is present, so repeated calls do not start a
         * second presenter.
         */
        fun show(activity: FragmentActivity) {
            val manager = activity.supportFragmentManager
            if (manager.findFragmentByTag(TAG) == null) {
                manager.beginTransaction()
                    .add(UpdateDialogFragment(), TAG)
                    .commit()
            }
        }
    }
}
