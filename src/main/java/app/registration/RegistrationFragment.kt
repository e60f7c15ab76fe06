/*
 * Builds the registration screen by wrapping each input and button in a binding and handing them
 * all to a RegistrationViewModel, which owns the form logic. Keyboard actions are linked so the
 * name field's IME action opens the birthdate picker and a picked date moves focus to email. The
 * birthdatePicker emitter is shared: the view model requests it, the dialog result returns through
 * BirthdateCallback, and the fragment and the view model both observe that result.
 */
package app.registration

import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import core.context.loading.ThreeDotsView
import app.ui.base.BaseFragment
import app.textfield.TextInputLayoutBinding
import app.textfield.ImeActionBinding
import app.ui2.LoadingOverlay
import ui.binding.ClickSource as ClickBinding
import app.state2.Emitter
import app.keyboard.KeyboardVisibility
import app.datepicker.BirthdatePicker
import app.login.LoginFragment
import java.util.Date
import love.magicmirror.R

class RegistrationFragment : BaseFragment<Any>(R.layout.registration_fragment) {

    /**
     * Each request shows the picker preset with the requested value, which is the current
     * birthdate or null. BirthdateCallback emits the chosen day as this emitter's result.
     */
    val birthdatePicker = Emitter<Int?, Int?> {
        BirthdatePicker.show(this,
                getString(R.string.profile_edit_modify_birthday),
                it,
                positiveText = getString(R.string.dialog_save),
                negativeText = getString(R.string.dialog_cancel),
                onResult = BirthdateCallback
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val displayName = TextInputLayoutBinding(view.findViewById<TextInputLayout>(R.id.name_layout), view.findViewById<TextInputEditText>(R.id.input_name))
        val email = TextInputLayoutBinding(view.findViewById<TextInputLayout>(R.id.email_layout), view.findViewById<TextInputEditText>(R.id.input_email))
        val password = TextInputLayoutBinding(view.findViewById<TextInputLayout>(R.id.password1_layout), view.findViewById<TextInputEditText>(R.id.input_password1))
        val confirmPassword = TextInputLayoutBinding(view.findViewById<TextInputLayout>(R.id.password2_layout), view.findViewById<TextInputEditText>(R.id.input_password2))
        val dateOfBirth = TextInputLayoutBinding(view.findViewById<TextInputLayout>(R.id.birthdate_layout), view.findViewById<TextInputEditText>(R.id.birthdate))

        val register = ClickBinding(view.findViewById<View>(R.id.button_register), 4)
        val birth = ClickBinding(view.findViewById<View>(R.id.birthdate))
        // The name field's IME action clicks the birthdate field, whose click binding makes the
        // view model request the picker.
        ImeActionBinding(view.findViewById<EditText>(R.id.input_name), true).observe(ViewClickAction(view.findViewById<View>(R.id.birthdate)))
        // Once a birthdate result arrives, focus moves to the email field with the keyboard shown.
        birthdatePicker.observe(FocusEditTextAction(view.findViewById<EditText>(R.id.input_email)))

        val navigator = errorNavigator(view)
        val viewModelNavigator = viewModelNavigator()
        val login = ClickBinding(view.findViewById<View>(R.id.link_login))
        val loading = LoadingOverlay(view.findViewById<ThreeDotsView>(R.id.loading), listOf(register), listOf(displayName, email, password, confirmPassword, dateOfBirth, birth))
        val action = ImeActionBinding(view.findViewById<EditText>(R.id.input_password2), true)

        // Argument order must match the view model constructor: dateOfBirth becomes birthdateText,
        // birth becomes birthdateButton, action becomes submitInput, and the LoginFragment
        // transition becomes onLoginAction.
        addDestroyable(RegistrationViewModel(navigator, viewModelNavigator, displayName, email, password, confirmPassword, dateOfBirth, birth, register, action, loading, login, KeyboardVisibility(view.findViewById<View>(R.id.input_name)), birthdatePicker, transition(
                enter = R.anim.fragment_enter_from_left, exit = R.anim.fragment_exit_to_right, factory = { LoginFragment() }
        )) {
            // Birthdates are epoch days, multiplied by 86,400,000 ms per day as a Long so the
            // product cannot overflow Int. For example, 10957 gives 946,684,800,000 ms, which is 1
            // January 2000 UTC.
            DateFormat.getLongDateFormat(context).format(Date(it * 86400000L))
        })
    }
}
