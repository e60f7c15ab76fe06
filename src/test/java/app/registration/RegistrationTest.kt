/*
 * Each test launches the app and goes from the landing screen through the login form to the
 * sign-up form. It fills that form through register(), picking the birthdate in the real
 * DatePickerDialog. Outcomes are read from three places: the TextInputLayout errors, the screen
 * started next, and the backend's user map, which is always read under the backend state's lock.
 */
package app.registration

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import app.screen.authentication.avatar.UploadAvatarActivity
import com.google.android.material.textfield.TextInputLayout
import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import start.Account
import start.AppRun
import start.WithBackend
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * The login form's "register" link opens the sign-up form: a filled form with a birthdate from
 * the picker creates the account and opens the avatar upload; the form's own checks and the
 * server's refusal of a taken email show on the form.
 */
@RunWith(RobolectricTestRunner::class)
class RegistrationTest : WithBackend() {

    /** Opens the sign-up form from the landing screen through the login form; returns the form's view. */
    private fun openForm(): Pair<Activity, View> {
        val screen = AppRun.launch()!!
        // Taps only work once the splash is hidden.
        AppRun.await { screen.findViewById<View>(R.id.splash).visibility != View.VISIBLE }
        AppRun.click(screen.findViewById(R.id.sign_in_with_email))
        AppRun.click(screen.findViewById(R.id.link_register))
        // If more than one RegistrationFragment is attached, the last one is taken. The activity
        // is returned too, because the next screen and shown texts are read from it.
        val form = (screen as FragmentActivity).supportFragmentManager.fragments.last { it is RegistrationFragment }
        assertTrue(AppRun.fragments(screen).contains(RegistrationFragment::class.java.name))
        return screen to form.requireView()
    }

    /** Fills the form, the birthdate through its picker, and taps "register". */
    private fun register(form: View, name: String, email: String, password: String, repeat: String, birthdate: LocalDate) {
        form.findViewById<EditText>(R.id.input_name).setText(name)
        AppRun.click(form.findViewById(R.id.birthdate))
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are zero-based, so a May date (monthValue 5) is passed as 4.
        picker.updateDate(birthdate.year, birthdate.monthValue - 1, birthdate.dayOfMonth)
        // Pressing the positive button writes the date into the field; settling lets that update
        // run before the other fields are filled.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.settle()
        form.findViewById<EditText>(R.id.input_email).setText(email)
        form.findViewById<EditText>(R.id.input_password1).setText(password)
        form.findViewById<EditText>(R.id.input_password2).setText(repeat)
        AppRun.click(form.findViewById(R.id.button_register))
    }

    /**
     * Returns null when the layout shows no error.
     */
    private fun error(form: View, layout: Int) = form.findViewById<TextInputLayout>(layout).error?.toString()

    /**
     * Returns the first backend user with this email, or null if none has it.
     */
    private fun registered(email: String) = synchronized(backend.state.lock) { backend.state.users.values.firstOrNull { it.email == email } }

    @Test
    fun filledFormCreatesAccountAndOpensAvatarUpload() {
        val (screen, form) = openForm()
        val birthdate = LocalDate.of(1990, 5, 17)
        register(form, "Rita", "rita@example.com", "secret123", "secret123", birthdate)
        // Only that the field shows some text is checked, not its format.
        assertTrue(form.findViewById<EditText>(R.id.birthdate).text.isNotBlank())

        assertEquals(UploadAvatarActivity::class.java, AppRun.follow(screen)?.javaClass)
        val user = registered("rita@example.com")!!
        assertEquals("Rita", user.displayName)
        // The birthday is stored as epoch seconds at UTC midnight of the picked day, for example
        // 17 May 1990 at 00:00 UTC.
        assertEquals(birthdate.atStartOfDay().toEpochSecond(ZoneOffset.UTC), user.birthday)
        assertEquals("secret123", user.password)
    }

    @Test
    fun mismatchedPasswordsAndUnderageBirthdateAreRefused() {
        val (_, form) = openForm()
        // The second password differs in its last character, and the birthdate is exactly 17 years
        // before today; each gets its own error below.
        register(form, "Kid", "kid@example.com", "secret123", "secret124", LocalDate.now().minusYears(17))

        assertEquals(form.context.getString(R.string.error_password_dontmatch), error(form, R.id.password2_layout))
        assertEquals(form.context.getString(R.string.error_birthdate_young), error(form, R.id.birthdate_layout))
        // With the form's own checks failing, no account may reach the backend.
        assertNull(registered("kid@example.com"))
    }

    @Test
    fun takenEmailIsReported() {
        // Account creates the user on the backend, so its email is already taken when the form is
        // submitted.
        val taken = Account(backend, "Tom")
        val (screen, form) = openForm()
        register(form, "Other Tom", taken.email, "secret123", "secret123", LocalDate.of(1985, 1, 2))

        val message = form.context.getString(R.string.error_email_taken)
        // The server's refusal shows as a text somewhere on the screen, so it is awaited there
        // rather than on a field.
        AppRun.await { AppRun.texts(screen).contains(message) }
        assertFalse(synchronized(backend.state.lock) { backend.state.users.values.any { it.displayName == "Other Tom" } })
        // After the refusal, the register button must be enabled, so the form can be submitted
        // again.
        assertTrue(form.findViewById<View>(R.id.button_register).isEnabled)
    }
}
