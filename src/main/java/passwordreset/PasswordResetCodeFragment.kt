/*
 * Builds the code-entry screen from its arguments and binds a PasswordResetCodeViewModel. The
 * message names the email, and the code field, its keyboard action, the submit button and the
 * resend button all go to the view model. Both buttons and the code field are handed to the
 * loading overlay.
 */
package passwordreset

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.ui.base.BaseFragment
import ui.binding.ClickSource
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import core.context.loading.ThreeDotsView
import app.ui2.LoadingOverlay
import love.magicmirror.R
import app.textfield.TextInputEnabledBinding
import app.textfield.TextInputLayoutBinding

/**
 * The first argument is the account email and the second the code from the mail, which may still
 * be missing; the code can be typed in or sent again.
 */
class PasswordResetCodeFragment : BaseFragment<Pair<String, String?>>(R.layout.password_reset_code_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // args.first fills the message's format placeholder, showing which address the code was
        // sent to.
        view.findViewById<TextView>(R.id.message).text =
            getString(R.string.password_reset_code_message, args.first)
        val code = TextInputLayoutBinding(
            view.findViewById<TextInputLayout>(R.id.code_layout),
            view.findViewById<TextInputEditText>(R.id.input_code)
        )
        val submitButton = ClickSource(view.findViewById<View>(R.id.button_submit), 4)
        // Built without the second argument that the submit button gets.
        val resendButton = ClickSource(view.findViewById<View>(R.id.button_resend))
        // args.second may be null; the view model turns it into an empty field.
        bindViewModel(
            PasswordResetCodeViewModel(
                stopErrorsBy(view),
                getViewModel(),
                args.first,
                args.second,
                code,
                submitButton,
                TextInputEnabledBinding(view.findViewById<EditText>(R.id.input_code), true),
                resendButton,
                LoadingOverlay(
                    view.findViewById<ThreeDotsView>(R.id.loading),
                    listOf(submitButton, resendButton),
                    listOf(code)
                )
            )
        )
    }
}
