/*
 * Sets up the email confirmation screen from ConfirmEmailArgs, which carry the target email and an
 * optional code. It puts the email in the title, binds the code field, submit button and loading
 * view, and passes them to an EmailConfirmationViewModel added to destroyableActions. It also
 * passes five prebuilt dialogs. Each dialog is an InputBuilder over a String, built once per
 * fragment with a title, a message provider and button texts. Each has a getter object that
 * returns that same field from a given fragment. Every message provider except the error one
 * formats the String into a resource template; the error one shows it unchanged.
 */
package app.email

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.collections.ViewLists
import app.dialog.InputBuilder
import app.text.Messages
import app.textfield.TextInputLayoutBinding
import app.ui.base.BaseFragment
import ui.binding.ClickSource
import app.visibility.AnimationControl
import app.ui2.LoadingOverlay
import java.io.Serializable
import love.magicmirror.R

class ConfirmEmailFragment : BaseFragment<ConfirmEmailFragment.ConfirmEmailArgs>(R.layout.confirm_email_fragment) {
    /**
     * The message comes from email_confirmed_message filled with the given String, and OK is the
     * only button.
     */
    private val confirmedDialog = InputBuilder<ConfirmEmailFragment, String>(
        this, R.style.Dialog, ConfirmedDialogGetter).apply {
        setTitle(R.string.email_confirmed_title)
        setPositiveTextProvider(ConfirmedMessage)
        setNegativeText(R.string.dialog_ok)
    }

    private val resentDialog = InputBuilder<ConfirmEmailFragment, String>(
        this, R.style.Dialog, ResentDialogGetter).apply {
        setTitle(R.string.email_confirm_code_resent_title)
        setPositiveTextProvider(ResentMessage)
        setNegativeText(R.string.dialog_ok)
    }

    /**
     * This is the only dialog with a neutral button as well as a negative one. Its negative text
     * is email_confirm_invalid_code_yes and its neutral text is cancel.
     */
    private val invalidCodeDialog = InputBuilder<ConfirmEmailFragment, String>(
        this, R.style.Dialog, InvalidCodeDialogGetter).apply {
        setTitle(R.string.email_confirm_invalid_code_title)
        setPositiveTextProvider(InvalidCodeMessage)
        setNegativeText(R.string.email_confirm_invalid_code_yes)
        setNeutralText(R.string.dialog_cancel)
    }

    private val expiredDialog = InputBuilder<ConfirmEmailFragment, String>(
        this, R.style.Dialog, ExpiredDialogGetter).apply {
        setTitle(R.string.email_confirm_expired)
        setPositiveTextProvider(ExpiredMessage)
        setNegativeText(R.string.dialog_ok)
    }

    /**
     * Its message provider returns its input unchanged, so whatever String is passed must already
     * be readable text.
     */
    private val errorDialog = InputBuilder<ConfirmEmailFragment, String>(
        this, R.style.Dialog, ErrorDialogGetter).apply {
        setTitle(R.string.email_confirm_error_title)
        setPositiveTextProvider(ErrorMessage)
        setNegativeText(R.string.dialog_ok)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The args are read once. Their email fills the title and is passed to the view model,
        // along with the possibly null code.
        val confirmEmailArgs = args
        view.findViewById<TextView>(R.id.title).text = view.context
          .getString(R.string.email_confirm_title, confirmEmailArgs.email)
        val code = TextInputLayoutBinding(view.findViewById(R.id.code_layout), view.findViewById(R.id.code_input))
        val submitClick = ClickSource(view.findViewById<View>(R.id.submit))
        val email = confirmEmailArgs.email
        val code2 = confirmEmailArgs.code
        val interactor = viewModel

        val loadingIndicator = view.findViewById<View>(R.id.loading) as AnimationControl
        // Here the code field is in the first view list and the submit button is in the second.
        val overlay = LoadingOverlay(loadingIndicator, ViewLists.single(code), ViewLists.single(submitClick))
        // The constructor takes these arguments by position. All five dialogs share one type, so
        // swapping two of them would still compile but would show the wrong dialog.
        destroyableActions.add(EmailConfirmationViewModel(
          email,
          code2,
          interactor,
          code,
          submitClick,
          overlay,
          confirmedDialog,
          invalidCodeDialog,
          expiredDialog,
          resentDialog,
          errorDialog))
    }

    /**
     * The parameter is whatever String the dialog receives, here placed into
     * email_confirmed_message.
     */
    private object ConfirmedMessage : (Context, String) -> String {
        override fun invoke(context: Context, email: String): String {
            return Messages.getString(context, R.string.email_confirmed_message, email)
        }
    }

    /**
     * Formats the received String into email_confirm_code_resent_message.
     */
    private object ResentMessage : (Context, String) -> String {
        override fun invoke(context: Context, email: String): String {
            return Messages.getString(context, R.string.email_confirm_code_resent_message, email)
        }
    }

    /**
     * Formats the received String into email_confirm_invalid_code_message.
     */
    private object InvalidCodeMessage : (Context, String) -> String {
        override fun invoke(context: Context, email: String): String {
            return Messages.getString(context, R.string.email_confirm_invalid_code_message, email)
        }
    }

    /**
     * Formats the received String into email_confirm_expired_message.
     */
    private object ExpiredMessage : (Context, String) -> String {
        override fun invoke(context: Context, email: String): String {
            return Messages.getString(context, R.string.email_confirm_expired_message, email)
        }
    }

    /**
     * Returns the received String as is; despite its name, the parameter is the message text.
     */
    private object ErrorMessage : (Context, String) -> String {
        override fun invoke(context: Context, email: String): String {
            return email
        }
    }

    /**
     * Each getter below returns the matching dialog field of the fragment it is given.
     */
    private object ConfirmedDialogGetter : (ConfirmEmailFragment) -> InputBuilder<ConfirmEmailFragment, String> {
        override fun invoke(fragment: ConfirmEmailFragment): InputBuilder<ConfirmEmailFragment, String> {
            return fragment.confirmedDialog
        }
    }

    private object ResentDialogGetter : (ConfirmEmailFragment) -> InputBuilder<ConfirmEmailFragment, String> {
        override fun invoke(fragment: ConfirmEmailFragment): InputBuilder<ConfirmEmailFragment, String> {
            return fragment.resentDialog
        }
    }

    private object InvalidCodeDialogGetter : (ConfirmEmailFragment) -> InputBuilder<ConfirmEmailFragment, String> {
        override fun invoke(fragment: ConfirmEmailFragment): InputBuilder<ConfirmEmailFragment, String> {
            return fragment.invalidCodeDialog
        }
    }

    private object ExpiredDialogGetter : (ConfirmEmailFragment) -> InputBuilder<ConfirmEmailFragment, String> {
        override fun invoke(fragment: ConfirmEmailFragment): InputBuilder<ConfirmEmailFragment, String> {
            return fragment.expiredDialog
        }
    }

    private object ErrorDialogGetter : (ConfirmEmailFragment) -> InputBuilder<ConfirmEmailFragment, String> {
        override fun invoke(fragment: ConfirmEmailFragment): InputBuilder<ConfirmEmailFragment, String> {
            return fragment.errorDialog
        }
    }

    /**
     * Serializable. The code is null when none is supplied up front.
     */
    class ConfirmEmailArgs(val email: String, val code: String?) : Serializable
}
