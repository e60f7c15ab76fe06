/*
 * Builds the change-password screen. When the view is created, it wraps the three password inputs,
 * the submit button and the loading view. It passes them, along with an error dialog and a success
 * dialog, to a PasswordChangePresenter, and ties the presenter to the fragment. Both dialogs are
 * fields built once per fragment. Each dialog gets a getter object that returns that same field
 * from a given fragment instance.
 */
package app.password

import android.content.Context
import android.os.Bundle
import android.view.View
import app.dialog.DialogBuilder
import app.dialog.InputBuilder
import app.textfield.TextInputLayoutBinding
import app.ui.base.BaseFragment
import app.ui2.LoadingOverlay
import app.visibility.AnimationControl
import love.magicmirror.R
import ui.binding.ClickSource

class ChangePasswordFragment : BaseFragment<Any>(R.layout.change_password_fragment) {

    private val errorDialog: InputBuilder<ChangePasswordFragment, String> =
        InputBuilder(this, R.style.Dialog, ErrorDialogGetter).apply {
            setTitle(R.string.change_password_error)
            message(ErrorMessageSelector)
            setNegativeText(R.string.dialog_ok)
        }

    private val successDialog: DialogBuilder<*> =
        DialogBuilder(this, R.style.Dialog, SuccessDialogGetter).apply {
            titleFormat(R.string.change_password_success)
            positiveFormat(R.string.dialog_ok)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val currentPassword = TextInputLayoutBinding(
            view.findViewById(R.id.current_password_layout),
            view.findViewById(R.id.current_password_input)
        )
        val newPassword1 = TextInputLayoutBinding(
            view.findViewById(R.id.new_password1_layout),
            view.findViewById(R.id.new_password1_input)
        )
        val newPassword2 = TextInputLayoutBinding(
            view.findViewById(R.id.new_password2_layout),
            view.findViewById(R.id.new_password2_input)
        )
        val submit = ClickSource(view.findViewById(R.id.submit), 4)
        // The loading overlay gets submit alone as its first list, and all three inputs plus
        // submit as its second.
        val presenter = PasswordChangePresenter(
            createErrorSink(view),
            getViewModel(),
            currentPassword,
            newPassword1,
            newPassword2,
            submit,
            LoadingOverlay(
                view.findViewById(R.id.loading) as AnimationControl,
                listOf(submit),
                listOf(
                    currentPassword,
                    newPassword1,
                    newPassword2,
                    submit
                )
            ),
            successDialog,
            errorDialog
        )
        // Hands the presenter to the fragment, so the listeners it keeps as on-destroy actions go
        // with the fragment's lifetime.
        addDestroyable(presenter)
    }

    /**
     * Returns the fragment's own errorDialog, the one this object was given to when that dialog
     * was built.
     */
    object ErrorDialogGetter : Function1<ChangePasswordFragment, InputBuilder<ChangePasswordFragment, String>> {
        override fun invoke(fragment: ChangePasswordFragment): InputBuilder<ChangePasswordFragment, String> {
            return fragment.errorDialog
        }
    }

    /**
     * Uses the error text passed to the dialog as its message unchanged and ignores the context.
     */
    object ErrorMessageSelector : Function2<Context, String, String> {
        override fun invoke(context: Context, message: String): String {
            return message
        }
    }

    /**
     * Returns the fragment's successDialog field, so the DialogBuilder can reach itself through
     * the fragment.
     */
    object SuccessDialogGetter : Function1<ChangePasswordFragment, DialogBuilder<*>> {
        override fun invoke(fragment: ChangePasswordFragment): DialogBuilder<*> {
            return fragment.successDialog
        }
    }
}
