package app.dialog2

import android.app.DatePickerDialog
import android.widget.DatePicker
import androidx.fragment.app.Fragment
import app.date.CalendarDate.YearMonthDay
import app.date.SystemClock

/**
 * Hands the picked date, as days since the epoch, to the fragment that asked, found again by its
 * class. With no such fragment resumed the date is dropped.
 */
class DatePickerListener<F : Fragment>(
    private val dialog: DatePickerDialogFragment<F>,
) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        val args = dialog.args
        // The picker's months are zero-based, YearMonthDay's one-based.
        val millis = SystemClock().of(YearMonthDay(year, month + 1, dayOfMonth)).millis
        val dayOffset = (millis / (24 * 60 * 60 * 1000L)).toInt()
        dialog.findFragment(args.fragmentClass)?.let { fragment ->
            args.callback.invoke(fragment, dayOffset)
        }
    }
}
