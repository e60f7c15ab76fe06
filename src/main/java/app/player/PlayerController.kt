/*
 * Declares what a player controller offers: lookups by id that return an `ApiCall` failing with
 * `ApiError`, observable sources for queue, selection, state and results, and item insert and
 * delete keyed by id and pt. Listeners can be added, removed or released.
 */
package app.player

import app.binding.Bindable
import app.binding.ResettableWrapper
import app.binding.ValueSource
import app.call2.ApiCall
import core.model.error.ApiError
import app.events2.Event
import call.model.CallSession

interface PlayerController {

    fun  findSource(id: String): ApiCall<*, ApiError>

    fun  findTarget(id: String): ApiCall<CallSession, ApiError>

    fun release(listener: Event.ReportEventOne)

    fun getStatus(): ResettableWrapper

    fun getTrack(): ResettableWrapper

    fun setLabel(label: String, color: Int)

    fun observeQueue(): ValueSource<CallSession?>

    fun observeSelection(): ValueSource<Event.ReportEventOne?>

    fun observeState(): Bindable<Event.ReportEventOne>

    fun observeResults(): ValueSource<CallSession?>

    fun insertItem(id: String, pt: Int, endReason: CallSession.EndReason)

    fun deleteItem(id: String, pt: Int)

    fun  findItemBy(callId: String, reason: CallSession.EndReason?): ApiCall<*, ApiError>

    fun getRange(indexerMode: Int, order: Boolean): ApiCall<CallSession, ApiError>

    fun addListener(setter: (() -> Unit)?)

    fun removeListener(updater: (() -> Unit)?)

}
