package app.datepicker

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.fragment.app.Fragment
import java.util.Calendar
import java.util.TimeZone

/**
 * Date dialog for a birthdate held as whole days since the epoch. It opens on the given day, or on
 * today 18 years back when there is none, and no day after today can be picked.
 */
object BirthdatePicker {

    /**
     * 86,400,000; a day number times this is a Long, so it does not overflow Int.
     */
    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

    /**
     * The picked day goes to onResult together with the fragment; cancelling sends nothing, so
     * the day held before stays.
     */
    fun <F : Fragment> show(
        fragment: F,
        title: CharSequence?,
        selectedDay: Int?,
        positiveText: CharSequence,
        negativeText: CharSequence,
        onResult: (F, Int?) -> Unit,
    ) {
        // UTC, so a day number maps to its date without a local offset.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        if (selectedDay != null) {
            // Day 1 gives 86,400,000 ms, the start of that day in UTC.
            calendar.timeInMillis = selectedDay * DAY_MILLIS
        } else {
            // Eighteen years before now, keeping the current time of day.
            calendar.add(Calendar.YEAR, -18)
        }
        // No date-set listener; the positive button reads the picker itself. Calendar.MONTH is
        // 0-based, as the dialog expects.
        val dialog = DatePickerDialog(
            fragment.requireContext(),
            null,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
        )
        title?.also { dialog.setTitle(it) }
        // Set to now, so no day after today can be picked.
        dialog.datePicker.maxDate = System.currentTimeMillis()
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText) { _, _ ->
            val picker = dialog.datePicker
            val picked = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
                // clear() drops the time fields, so the division below gives a whole day.
                clear()
                set(picker.year, picker.month, picker.dayOfMonth)
            }
            onResult(fragment, (picked.timeInMillis / DAY_MILLIS).toInt())
        }
        // Cancel only closes the dialog; onResult is called from the positive button alone.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText) { d, _ -> d.cancel() }
        dialog.show()
    }
}
