/*
 * Hosts the profile edit screen. It owns the username and birthdate dialogs and, once the view
 * exists, gives a ProfileFieldsFactory two callbacks that append header and property rows to the
 * parameters container. The factory decides row order and refreshes row text from profile updates.
 * Picked birthdates come back through BirthdateSetter into birthdateDialog's result.
 */
package app.profile2

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.dialog2.DatePickerDialogFragment
import app.dialog.InputBuilder
import app.dialog.InputDialogBuilder
import app.state2.Emitter
import app.textfield.TextInputLayoutBinding
import app.textfield.TextViewBinding
import app.time.CalendarDay
import app.ui.base.BaseFragment
import ui.binding.ClickSource
import com.google.android.material.textfield.TextInputLayout
import love.magicmirror.R
import java.util.Date

class ProfileEditFragment : BaseFragment<Any>(R.layout.profile_edit_fragment) {
    val usernameDialog: InputBuilder<ProfileEditFragment, String> =
            InputDialogBuilder(this, R.style.Dialog, { usernameDialog }).apply {
                layoutResId = R.layout.input_dialog
                layoutInitializer = {
                    TextInputLayoutBinding(
                            it.findViewById<TextInputLayout>(R.id.input_layout).apply {
                                setHint(R.string.username_edit_hint)
                            },
                            it.findViewById(R.id.input_edit))
                }
                title(R.string.username_edit_title)
                titleProvider = formatText(R.string.username_edit_explanation)
                positiveAction(R.string.dialog_save)
                negativeAction(R.string.dialog_cancel)
            }
    /**
     * Each emission opens the picker and passes it the emitted value. maxDay is computed inside
     * the lambda, so the upper limit is the day the dialog is shown, not the day the fragment was
     * created.
     */
    val birthdateDialog : Emitter<Int?, Int?> = Emitter({
        DatePickerDialogFragment.show(this, getString(R.string.profile_edit_modify_birthday), it,
                maxDay = CalendarDay(System.currentTimeMillis()).days,
                positiveText = getString(R.string.dialog_save),
                negativeText = getString(R.string.dialog_cancel),
                onPicked = BirthdateSetter)
    })

    override fun onViewCreated(view: View, bundle: Bundle?) {
        val paramsLayout = view.findViewById<ViewGroup>(R.id.parameters)
        // Appends a section header at the end of the container, so headers and rows appear in call
        // order.
        val addHeader: (String) -> Unit = { title ->
            LayoutInflater.from(paramsLayout.context)
                    .inflate(R.layout.profile_edit_header, paramsLayout, false)
                    .let { it as TextView }
                    .apply {
                        text = title
                        paramsLayout.addView(this)
                    }
        }
        // Inflates a property row, sets its title and appends it. It returns a binding on the
        // value TextView and a click source on the whole row, so the factory can update the text
        // and react to taps.
        val addProperty: (String) -> Pair<TextViewBinding, ClickSource> = {
            LayoutInflater.from(paramsLayout.context)
                    .inflate(R.layout.profile_edit_property, paramsLayout, false)
                    .run {
                        findViewById<TextView>(R.id.title).text = it
                        val view = findViewById<View>(R.id.value) as TextView
                        paramsLayout.addView(this)
                        Pair(TextViewBinding(view), ClickSource(this))
                    }
        }
        // Registered with addDestroyable so the factory's subscriptions and bindings are released
        // with the fragment.
        addDestroyable(ProfileFieldsFactory(viewModel, addHeader, addProperty,
                ::formatDate, usernameDialog, birthdateDialog))
    }

    // The date is a count of days since the epoch.
    private fun formatDate(date: Int?): String? =
            date?.let { DateFormat.getLongDateFormat(requireContext()).format(Date(it * 86400000L)) }
}
