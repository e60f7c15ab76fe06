/*
 * Drives the registration form by listening to every input and button binding and mirroring a
 * stored registration draft into the fields. Register and the password IME action are enabled only
 * when the form is complete. Submitting checks the fields, password match and age, and reports
 * each failed check to the analytics registration flow. If every check passes, it calls
 * account.register with RegistrationSuccessHandler and RegistrationFailureHandler, which read and
 * write this object's public state. The draft is saved back through updateState when going to
 * login, or when the view model is destroyed before sign-up.
 */
package app.registration

import androidx.annotation.StringRes
import app.state2.Emitter as Action
import app.binding.MutableValue
import ui.binding.ClickSource
import app.visibility.LoadingControl as LoadingSource
import app.binding.ValueHolder
import ui.binding.ClickSource as ClickBinding
import app.state2.Emitter
import app.host.BaseBridge as AppBridge
import app.host.Bridge
import app.textfield.ImeActionBinding
import app.textfield.TextInputLayoutBinding
import app.time.CalendarDate
import app.time.LocalCalendar
import app.time.Timestamp
import app.ui.base.ErrorSink
import app.ui.fragment.DestroyableActions
import love.magicmirror.R

/**
 * The casts in init require displayName, email, password and confirmPassword to be
 * TextInputLayoutBinding, submitInput to be an ImeActionBinding and interactor to be an AppBridge.
 * Otherwise construction throws ClassCastException.
 */
class RegistrationViewModel(val navigator: ErrorSink, val interactor: Bridge, val displayName: ValueHolder<String>, val email: ValueHolder<String>, val password: ValueHolder<String>, val confirmPassword: ValueHolder<String>, val birthdateText: ValueHolder<String>, birthdateButton: ClickSource, val registerButton: ClickSource, val submitInput: ClickSource, val loading: LoadingSource, onLogin: ClickSource, val keyboardVisible: MutableValue<Boolean>, val editBirthdate: Action<Int?, Int?>, val onLoginAction: () -> Unit, val birthdateFormatter: (Int) -> String) : DestroyableActions() {

    val registrationFlow = (interactor as AppBridge).services.analytics.RegistrationFlow()
    /**
     * The selected birthdate in epoch days; it stays null until one is picked or restored from the
     * draft.
     */
    var birthdate: Int? = null
    var signedUp = false

    init {
        registrationFlow.tracker.start()
        // Typing clears this field's error and rechecks button state.
        add((displayName as TextInputLayoutBinding).observe {
            this.displayName.showError(null)
            updateButtons()
        })
        add((editBirthdate as Emitter<Int?, Int?>).observe(::birthdateUpdated))
        // Opens the picker preset with the current birthdate; the result comes back through
        // birthdateUpdated.
        add((birthdateButton as ClickBinding).onClick { editBirthdate.request(birthdate) })
        add((email as TextInputLayoutBinding).observe {
            this.email.showError(null)
            updateButtons()
        })
        // An edit to either password clears both password errors, because a mismatch is shown on
        // confirmPassword and validation errors on both.
        add((password as TextInputLayoutBinding).observe {
            this.password.showError(null)
            this.confirmPassword.showError(null)
            updateButtons()
        })
        add((confirmPassword as TextInputLayoutBinding).observe {
            this.password.showError(null)
            this.confirmPassword.showError(null)
            updateButtons()
        })
        add((registerButton as ClickBinding).onClick { submit() })
        add((submitInput as ImeActionBinding).onClick { submit() })
        add((onLogin as ClickBinding).onClick {
            interactor.logger.debug("Navigating to login.")
            // Saves the typed email, name and birthdate to the draft before leaving for login.
            updateState()
            onLoginAction()
        })
        (interactor as AppBridge).account.registration.observe { state ->
            this.email.value = state.email.orEmpty()
            // Restored draft values overwrite the fields, and a null birthdate shows as empty
            // text.
            this.displayName.value = state.displayname.orEmpty()
            birthdate = state.birthdate
            birthdateText.value = birthdate?.let(birthdateFormatter).orEmpty()
            updateButtons()
        }
    }

    /**
     * Keeps the draft unless sign-up succeeded, in which case RegistrationSuccessHandler has
     * already cleared it.
     */
    override fun onDestroyed() {
        if (!signedUp) {
            updateState()
        }
    }

    /**
     * Handles a picker result: it stores and formats the day and clears any missing or too-young
     * error.
     */
    private fun birthdateUpdated(value: Int?) {
        birthdate = value
        birthdateText.value = value?.let(birthdateFormatter).orEmpty()
        birthdateText.showError(null)
        updateButtons()
    }

    // Returns the trimmed-to-null field text, showing the given error when it is empty or blank.
    fun ValueHolder<String>.requireField(@StringRes message: Int): String? {
        val text = value?.takeIf { it.isNotBlank() }
        if (text == null) {
            showError(interactor.host.getString(message))
        }
        return text
    }

    /**
     * Only email, display name and birthdate go into the draft; passwords are never written.
     */
    fun updateState() {
        interactor.account.registration.update { it.copy(email = email.value, displayname = displayName.value, birthdate = birthdate) }
    }

    /**
     * Enabled only when all four text fields are non-blank and a birthdate is set, so a name of "
     * " keeps both disabled. Password match and age are checked only by submit.
     */
    fun updateButtons() {
        (!arrayOf(
                displayName, email, password, confirmPassword).any { holder -> holder.value.isNullOrBlank() } && birthdate != null).also {
            registerButton.setEnabled(it)
            submitInput.setEnabled(it)
        }
    }

    /**
     * Hides the keyboard, then runs every check without stopping early so all errors show at once.
     */
    private fun submit() {
        keyboardVisible.value = false
        val username = this.displayName.requireField(R.string.error_displayname_missing)
        val email = this.email.requireField(R.string.error_email_missing)
        val pwd1 = this.password.requireField(R.string.error_password_missing)
        val pwd2 = this.confirmPassword.requireField(R.string.error_password_missing)

        // A mismatch is flagged only when both passwords are present, so an empty field shows just
        // its missing error.
        if (!pwd1.isNullOrBlank() && !pwd2.isNullOrBlank() && pwd1 != pwd2) {
            registrationFlow.events.validationFailed("passwords-dontmatch").also {
                confirmPassword.showError(interactor.host.getString(R.string.error_password_dontmatch))
            }
        }
        // Allowed only when the birthdate lies at least 18 years before today.
        val allowed = birthdate?.let {
            val today = Timestamp(System.currentTimeMillis()).toDate()
            // Compares epoch days against the same calendar day 18 years ago. If today is Ymd(y,
            // m, d), the cutoff is Ymd(y-18, m, d): a birthdate on the cutoff passes, and one a
            // day later fails.
            it <= LocalCalendar().toDay(CalendarDate.Ymd(today.year - 18, today.month, today.day)).toEpochDays()
        } ?: false

        // A missing birthdate and a too-young one report different analytics reasons and show
        // different messages.
        if (birthdate == null) {
            registrationFlow.events.validationFailed("birthdate-missing").also {
                birthdateText.showError(interactor.host.getString(R.string.error_birthdate_missing))
            }
        } else if (!allowed) {
            registrationFlow.events.validationFailed("birthdate-young").also {
                birthdateText.showError(interactor.host.getString(R.string.error_birthdate_young))
            }
        }
        // allowed is true only with a non-null birthdate, so the 0 fallback below is not reached.
        if (email != null && pwd1 != null && pwd2 != null && pwd1 == pwd2 && username != null && allowed) {
            // Both buttons stay disabled during the request, and updateButtons re-enables them on
            // failure.
            registerButton.setEnabled(false)
            submitInput.setEnabled(false)
            // The trailing () invokes the request built by this chain, and onStart shows the
            // loading overlay.
            interactor.account.register(
                    email,
                    pwd1,
                    username,
                    birthdate ?: 0,
            ).onStart(loading::loading)
                    .onSuccess(RegistrationSuccessHandler(this))
                    .onError(RegistrationFailureHandler(this))()
        }
    }
}
