/*
 * Declares storage operations for outcome channels, unique outcome names, outcome ids and outcome
 * events. The interface keeps no state, so how and where these are stored depends on each
 * implementer.
 */
package app.outcome

import channel.OutcomeEvent
import com.onesignal.j3_2

internal interface OutcomeRepository {
    val uniqueOutcomeNames: Set<String>?
    fun getOutcomeChannels(): List<OutcomeChannel>?
    fun deleteOutcome(outcome: OutcomeChannel)
    fun saveOutcomeId(name: String?, id: String?)
    fun saveUniqueOutcomeNames(uniqueNames: Set<String?>?)
    fun saveChannel(channel: OutcomeChannel)
    fun replaceOutcomeEvents(name: String?, channels: List<OutcomeEvent?>?): List<OutcomeEvent>?
    fun removeChannel(channel: OutcomeChannel)
    fun saveOutcomeEvent(
        outcomeName: String?,
        notificationId: Int,
        channel: OutcomeChannel,
        event: j3_2?
    )
}
