/*
 * Builds the password-reset screen. It looks up the two password fields, the submit button and the
 * loading dots, wraps them in bindings and hands them to a ResetPasswordViewModel, along with the
 * email and code from the fragment's Pair argument; the view model owns all behaviour. The
 * fragment also defines the invalid-code dialog, whose message highlights the rejected code, and
 * passes it to the view model as the sink for bad codes.
 */
package passwordreset

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.EditText
import androidx.core.content.res.ResourcesCompat
import app.ui.base.BaseFragment
import ui.binding.ClickSource
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import core.context.loading.ThreeDotsView
import app.dialog.InputBuilder as DialogBuilder
import app.keyboard.KeyboardVisibility as ViewValueHolder
import app.ui2.LoadingOverlay
import love.magicmirror.R
import app.textfield.TextInputEnabledBinding
import app.textfield.TextInputLayoutBinding

/**
 * The type argument is the screen's argument pair: first is the email and second is the reset
 * code, the order in which the view model takes them.
 */
class ResetPasswordFragment : BaseFragment<Pair<String, String>>(R.layout.reset_password_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view model receives errorSink as its navigator and calls onError on it for any error
        // it does not show on the fields itself.
        val errorSink = stopErrorsBy(view)
        val password1 = TextInputLayoutBinding(
            view.findViewById<TextInputLayout>(R.id.password1_layout),
            view.findViewById<TextInputEditText>(R.id.password1_input)
        )
        val password2 = TextInputLayoutBinding(
            view.findViewById<TextInputLayout>(R.id.password2_layout),
            view.findViewById<TextInputEditText>(R.id.password2_input)
        )
        val submitButton = ClickSource(view.findViewById<View>(R.id.button_submit), 4)
        bindViewModel(
            ResetPasswordViewModel(
                errorSink,
                getViewModel(),
                args.first,
                args.second,
                password1,
                password2,
                submitButton,
                TextInputEnabledBinding(view.findViewById<EditText>(R.id.password2_input), true),
                LoadingOverlay(
                    view.findViewById<ThreeDotsView>(R.id.loading),
                    listOf(submitButton),
                    listOf(password1, password2)
                ),
                ViewValueHolder(view.findViewById<View>(R.id.password2_input)),
                invalidCodeDialog
            )
        )
    }

    /**
     * As a property initializer this runs while the fragment is constructed, so the dialog already
     * exists when onViewCreated passes it on; the builder's lambda hands back this same instance.
     */
    private val invalidCodeDialog: DialogBuilder<ResetPasswordFragment, String> =
        DialogBuilder<ResetPasswordFragment, String>(this, R.style.Dialog) { invalidCodeDialog }.apply {
            setTitle(R.string.error_code_invalid)
            // The message is built from each code passed in, so every rejected code gets its own
            // text.
            message { code ->
                val text = getString(R.string.newpassword_invalid_code, code)
                // If the formatted text were "Code 4821 is not valid", startIndex would be 5, and
                // both spans would cover indices 5 to 9, the code's four characters.
                val startIndex = text.indexOf(code)
                // highlight the code inside the message
                SpannableStringBuilder(text).apply {
                    setSpan(
                        ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.colorPrimary, null)),
                        startIndex,
                        startIndex + code.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // The same range is also drawn at twice the normal text size, on top of the
                    // colour span.
                    setSpan(
                        RelativeSizeSpan(2f),
                        startIndex,
                        startIndex + code.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
            setNegativeText(R.string.newpassword_invalid_code_yes)
            setNeutralText(R.string.dialog_cancel)
        }
}
