/*
 * Hosts the email verification screen. Once the view exists, it binds the email field,
 * explanation, submit button and loading overlay, then hands them to EmailVerificationViewModel
 * together with the fragment's view model and error dialog. The view model is registered to be
 * released with the fragment.
 */
package app.email

import android.os.Bundle
import android.view.View

import app.textfield.TextInputLayoutBinding
import ui.binding.ClickSource
import core.model.error.ApiError
import app.dialog.InputBuilder
import app.ui.base.BaseFragment
import love.magicmirror.R
import app.ui2.LoadingOverlay
import app.ui2.LockableView

open class VerifyEmailFragment :
    BaseFragment<Any>(R.layout.verify_email_fragment) {

    val errorDialog: InputBuilder<VerifyEmailFragment, ApiError> =
        InputBuilder<VerifyEmailFragment, ApiError>(
            this,
            R.style.Dialog,
            { errorDialog }
        ).apply {
            setTitle(R.string.email_confirm_error_title)
            // Each shown error supplies its own displayMessage as title text.
            setTitleProvider { it.displayMessage() }
            setNegativeText(R.string.dialog_ok)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val input = TextInputLayoutBinding(
            view.findViewById(R.id.email_layout),
            view.findViewById(R.id.email_input)
        )
        val explanation = LockableView(view.findViewById(R.id.email_explanation))
        val submitButton = ClickSource(view.findViewById(R.id.submit))
        // The overlay takes the input and explanation in one list and the button in another; the
        // done callback, run when the error dialog answers true, leaves the screen by back
        // navigation.
        addDestroyable(EmailVerificationViewModel(
            viewModel,
            input,
            submitButton,
            LoadingOverlay(view.findViewById(R.id.loading), listOf(input, explanation),
                listOf(submitButton)
            ),
            errorDialog
        ) { activity?.onBackPressed() })
    }

}
