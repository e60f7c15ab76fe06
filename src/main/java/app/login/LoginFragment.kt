/*
 * Builds the login screen. Once the view exists, it finds the email and password fields, the
 * buttons, links and loading indicator, and wraps each in a binding. It passes these, an error
 * dialog and two navigation transitions to a LoginViewModel. That view model holds all the form
 * logic and is handed to addDestroyable.
 */
package app.login

import android.os.Bundle
import android.view.View
import android.widget.EditText
import app.dialog.InputBuilder
import app.keyboard.KeyboardVisibility as InputBinding
import passwordreset.ForgotPasswordFragment
import app.registration.RegistrationFragment
import app.textfield.TextInputEnabledBinding
import app.textfield.TextInputLayoutBinding
import app.ui.base.BaseFragment
import ui.binding.ClickSource
import app.ui2.LoadingOverlay
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import core.context.loading.ThreeDotsView
import core.model.error.ApiError
import love.magicmirror.R

class LoginFragment : BaseFragment<Any>(R.layout.login_fragment) {
    /**
     * The displayHandle lambda returns this same property. The property is read only when the
     * lambda runs, after the field has been assigned.
     */
    private val errorDialog: InputBuilder<LoginFragment, ApiError> =
        InputBuilder<LoginFragment, ApiError>(
            this,
            themeId = R.style.Dialog,
            displayHandle = { errorDialog }
        ).apply {
            setTitle(R.string.email_change_error)
            // Each shown error's text comes from its own toMessage().
            message { it.toMessage() }
            setNegativeText(R.string.dialog_ok)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val email = TextInputLayoutBinding(
            view.findViewById<TextInputLayout>(R.id.email_layout),
            view.findViewById<TextInputEditText>(R.id.input_email)
        )
        val password = TextInputLayoutBinding(
            view.findViewById<TextInputLayout>(R.id.password_layout),
            view.findViewById<TextInputEditText>(R.id.input_password)
        )
        val submit = ClickSource(view.findViewById<View>(R.id.button_login), 4)
        // The password field is bound twice: once as text through password, and once through
        // passwordEnabled, which the view model enables or disables and also listens to for
        // submit. LoadingOverlay gets the submit button and both field bindings along with the
        // indicator. loggedInInput wraps the email field in InputBinding, and the view model sets
        // it to false on submit.
        addDestroyable(
            LoginViewModel(
                interactor = viewModel,
                email = email,
                password = password,
                submitSource = submit,
                passwordEnabled = TextInputEnabledBinding(view.findViewById<EditText>(R.id.input_password), true),
                loadingSource = LoadingOverlay(
                    view.findViewById<ThreeDotsView>(R.id.loading),
                    listOf(submit),
                    listOf(email, password)
                ),
                forgotSource = ClickSource(view.findViewById<View>(R.id.forgot_password)),
                registerSource = ClickSource(view.findViewById<View>(R.id.link_register)),
                loggedInInput = InputBinding(view.findViewById<View>(R.id.input_email)),
                errorDialog = errorDialog,
                onResetPassword = createTransition(
                    true,
                    enterAnimId = R.anim.fragment_enter_from_right,
                    exitAnimId = R.anim.fragment_exit_to_left,
                    returnEnterAnimId = R.anim.fragment_enter_from_left,
                    returnExitAnimId = R.anim.fragment_exit_to_right,
                ) {
                    // Only the reset transition passes true and return animations. Registration
                    // leaves both at their defaults.
                    ForgotPasswordFragment()
                },
                onRegister = createTransition(
                    enterAnimId = R.anim.fragment_enter_from_right,
                    exitAnimId = R.anim.fragment_exit_to_left,
                ) {
                    // The lambda makes a new RegistrationFragment each time it is invoked.
                    RegistrationFragment()
                }
            )
        )
    }
}
