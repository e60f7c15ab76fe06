/*
 * Builds the change-email screen once its view exists. It wraps the email field, submit button,
 * current-email label and loading view in bindings, then hands them and a prebuilt error dialog to
 * an EmailChangePresenter registered through addDestroyable. After that the presenter runs the
 * screen. The fragment only supplies how the current email is formatted and how an ApiError
 * becomes dialog text.
 */
package app.email

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import app.collections.ViewLists
import app.dialog.InputBuilder
import androidx.core.content.res.ResourcesCompat as ColorResources
import app.textfield.TextInputLayoutBinding
import app.textfield.TextViewBinding
import app.ui.base.BaseFragment
import ui.binding.ClickSource
import app.visibility.AnimationControl
import app.ui2.LoadingOverlay
import core.model.error.ApiError
import love.magicmirror.R

class ChangeEmailFragment : BaseFragment<Any>(R.layout.change_email_fragment) {
    /**
     * Built once per fragment instance. Its positive text comes from the ApiError through
     * ChangeEmailErrorMessage, and OK is its negative button. ChangeEmailDialogGetter lets the
     * builder get this same field back from a given fragment.
     */
    private val errorDialog: InputBuilder<ChangeEmailFragment, ApiError> = InputBuilder<ChangeEmailFragment, ApiError>(
      this, R.style.Dialog, ChangeEmailDialogGetter).apply {
        setTitle(R.string.email_change_error)
        setPositiveTextProvider(ChangeEmailErrorMessage)
        setNegativeText(R.string.dialog_ok)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val text = TextInputLayoutBinding(
          view.findViewById(R.id.email_layout),
          view.findViewById(R.id.email_input))
        val submitClick = ClickSource(view.findViewById(R.id.submit), 4)
        val interactor = viewModel
        val currentEmail = TextViewBinding(view.findViewById(R.id.current_email), formatter = CurrentEmailFormatter(view))
        val loadingIndicator = view.findViewById<View>(R.id.loading) as AnimationControl
        // The submit button appears in both view lists given to the overlay, while the text field
        // appears only in the second.
        val overlay = LoadingOverlay(loadingIndicator, ViewLists.single(submitClick), ViewLists.of(text, submitClick))
        val errorDialog = this.errorDialog
        addDestroyable(EmailChangePresenter(interactor, currentEmail, text, submitClick, overlay, errorDialog))
    }

    private class CurrentEmailFormatter(private val view: View) : (String?) -> SpannableStringBuilder?  {
        override fun invoke(email: String?): SpannableStringBuilder? {
            if (email == null) return null
            val context = view.context
            val fullText = context.getString(R.string.email_change_current_email, email)
            val emailIndex = fullText.indexOf(email)

            val result = SpannableStringBuilder(fullText)
            result.setSpan(
              ForegroundColorSpan(ColorResources.getColor(context.resources, R.color.colorPrimary, null)),
              emailIndex,
              emailIndex + email.length,
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return result
        }
    }

    /**
     * Ignores the context and shows the error's own display message.
     */
    private object ChangeEmailErrorMessage : (Context, ApiError) -> String {
        override fun invoke(context: Context, error: ApiError): String {
            return error.displayMessage()
        }
    }

    /**
     * Maps a fragment instance back to its own errorDialog field.
     */
    private object ChangeEmailDialogGetter : (ChangeEmailFragment) -> InputBuilder<ChangeEmailFragment, ApiError> {
        override fun invoke(fragment: ChangeEmailFragment): InputBuilder<ChangeEmailFragment, ApiError> {
            return fragment.errorDialog
        }
    }
}
