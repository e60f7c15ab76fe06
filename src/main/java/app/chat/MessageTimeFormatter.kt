package app.chat

import app.binding.ValueHolder
import app.host.Bridge
import app.ui.fragment.DestroyableActions
import java.text.DateFormat
import java.util.TimeZone
import love.magicmirror.R

class MessageTimeFormatter(
    interactor: Bridge,
    item: ChatItem.TimeSeparatorItem,
    text: ValueHolder<String>
) : DestroyableActions() {

    companion object {
        /**
         * Shared formatters use the device locale captured once when the class loads.
         */
        private val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
        private val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
    }

    init {
        // Day numbers count whole local days since the epoch, shifted by the device time zone
        // offset, so "today" and "yesterday" follow local midnight. In UTC, 172800000 ms divides
        // to day 2.
        val today = System.currentTimeMillis().let { it + TimeZone.getDefault().getOffset(it) } / 24L / 60L / 60L / 1000L
        val date = (item.date + TimeZone.getDefault().getOffset(item.date)) / 24L / 60L / 60L / 1000L
        val formattedDate = if (date == today) {
            interactor.navigator.getString(R.string.chat_time_today, timeFormat.format(item.date))
        } else if (date == today - 1) {
            interactor.navigator.getString(R.string.chat_time_yesterday, timeFormat.format(item.date))
        } else {
            interactor.navigator.getString(R.string.chat_time_any, dateFormat.format(item.date), timeFormat.format(item.date))
        }
        text.value = formattedDate
    }
}
