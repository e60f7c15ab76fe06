/*
 * Shows the platform date picker for a fragment, with the start, lowest and highest dates given as
 * whole-day counts from the epoch. onCreateDialog reads these from args and multiplies each by the
 * milliseconds in a day. The companion's show packs the values and a callback into DatePickerArgs,
 * attaches them with withArgs and calls showIfAbsent on the fragment's parentFragmentManager. The
 * picker's result goes to a DatePickerListener that holds this fragment.
 */
package app.dialog2

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.date.CalendarDate.YearMonthDay
import app.date.EpochDate
import app.date.SystemClock
import app.dialog.BaseDialog
import java.io.Serializable

class DatePickerDialogFragment<F : Fragment> : BaseDialog<DatePickerDialogFragment.DatePickerArgs<F>>() {

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A given day count is used as it is, so offset 1 becomes 86,400,000 ms. With no offset,
        // today's date is moved back 18 years, and 29 Feb becomes 28 Feb (29 Feb 2024 gives 28 Feb
        // 2006).
        val calendarDate = args.selectedDayOffset
            ?.let { EpochDate(it * (24 * 60 * 60 * 1000L)) }
            ?: System.currentTimeMillis()
                .let { EpochDate(it).toYearMonthDay() }
                .run {
                    (month == 2 && day == 29)
                    /* 29 Feb does not exist 18 years earlier,
                       so 28 Feb is used instead */
                        .let { if (it) 28 else day }
                        .let { YearMonthDay(year - 18 /* 18 years */, month, it) }
                }
                .let { SystemClock().of(it) }
        val yearMonthDay = calendarDate.toYearMonthDay()
        // The platform picker counts months from zero, so the one-based month is lowered by one,
        // and March (3) is passed as 2.
        val datePickerDialog = DatePickerDialog(
            attachedContext,
            love.magicmirror.R.style.Dialog,
            DatePickerListener(this@DatePickerDialogFragment),
            yearMonthDay.year,
            yearMonthDay.month - 1,
            yearMonthDay.day,
        )
        args.title?.also {
            datePickerDialog.setTitle(it)
        }
        // Each bound is set only when given and is converted the same way as the start day, so a
        // null bound leaves the picker's own limit in place.
        args.minDate?.also {
            datePickerDialog.datePicker.minDate = (it * (24 * 60 * 60 * 1000L)).let(::EpochDate).millis
        }
        args.maxDate?.also {
            datePickerDialog.datePicker.maxDate = (it * (24 * 60 * 60 * 1000L)).let(::EpochDate).millis
        }
        return datePickerDialog
    }

    companion object DatePickerFactory {
        /**
         * minDate and subtitle have no defaults and must always be passed, even as null.
         */
        fun <F : Fragment> show(
            fragment: F,
            title: CharSequence? = null,
            selectedDayOffset: Int? = null,
            minDate: Int?,
            maxDate: Int? = null,
            subtitle: CharSequence?,
            note: CharSequence? = null,
            callback: F.(Int) -> Unit,
        ) {
            // The arguments are attached before showIfAbsent, so onCreateDialog can read them
            // through args.
            DatePickerDialogFragment<F>().apply {
                withArgs(DatePickerArgs(
                    fragmentClass = fragment.javaClass,
                    title = title,
                    selectedDayOffset = selectedDayOffset,
                    minDate = minDate,
                    maxDate = maxDate,
                    subtitle = subtitle,
                    note = note,
                    callback = callback
                ))
            }.showIfAbsent(fragment.parentFragmentManager)
        }

        /**
         * Shows the picker at [selectedDay] with no day after [maxDay]; the dialog's own buttons
         * are used, so the button texts are not kept.
         */
        fun <F : Fragment> show(
            fragment: F,
            title: CharSequence?,
            selectedDay: Int?,
            maxDay: Int?,
            positiveText: CharSequence?,
            negativeText: CharSequence?,
            onPicked: F.(Int) -> Unit,
        ) = show(fragment, title, selectedDay, minDate = null, maxDate = maxDay, subtitle = null, callback = onPicked)
    }

    // subtitle and note are accepted but not stored
    class DatePickerArgs<F : Fragment>(
        val fragmentClass: Class<F>,
        val title: CharSequence?,
        val selectedDayOffset: Int?,
        val minDate: Int?,
        val maxDate: Int?,
        subtitle: CharSequence?,
        note: CharSequence?,
        val callback: F.(Int) -> Unit,
    ) : Serializable
}
