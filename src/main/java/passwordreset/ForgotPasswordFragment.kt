/*
 * Collects the forgot-password layout's views into bindings and binds a ForgotPasswordViewModel,
 * which holds all the behaviour. The email field is passed twice: as a text binding whose value is
 * read and where errors are shown, and as an enabled binding whose action also submits.
 */
package passwordreset

import android.os.Bundle
import android.view.View
import android.widget.EditText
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
 * Asks for the account email and has a reset code mailed to it.
 */
class ForgotPasswordFragment : BaseFragment<Any>(R.layout.forgot_password_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Pairs the layout with its edit text so the view model reads the text and shows errors on
        // the layout.
        val email = TextInputLayoutBinding(
            view.findViewById<TextInputLayout>(R.id.email_layout),
            view.findViewById<TextInputEditText>(R.id.input_email)
        )
        // The keyboard action of the email field submits just like the button.
        val submitButton = ClickSource(view.findViewById<View>(R.id.button_submit), 4)
        // The loading overlay gets the ThreeDotsView together with the submit button and the email
        // binding. The view model drives it through loader.loading while a request runs.
        bindViewModel(
            ForgotPasswordViewModel(
                stopErrorsBy(view),
                getViewModel(),
                email,
                submitButton,
                TextInputEnabledBinding(view.findViewById<EditText>(R.id.input_email), true),
                LoadingOverlay(
                    view.findViewById<ThreeDotsView>(R.id.loading),
                    listOf(submitButton),
                    listOf(email)
                )
            )
        )
    }
}
