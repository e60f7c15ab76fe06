/*
 * Tracks an incoming, outgoing and active call in three observable slots and keeps them in step
 * with the billing API's call endpoints and with join, leave and ringing events. Server operations
 * such as start, join and leave return ApiCall objects whose success handlers update the slots.
 * Event methods such as setLabel, insertItem, deleteItem and release update the slots directly. A
 * call is ended by first publishing a copy with its final state and then clearing the slot, so
 * observers see Canceled, Ended or Rejected before null. Declined or unanswered incoming calls go
 * to the missedCalls stream.
 */
package app.player

import app.call2.ApiCall
import billing.session.BillingApi
import app.binding.Bindable
import app.binding.MutableValue
import app.binding.ResettableWrapper
import app.binding.ValueSource
import core.model.error.ApiError
import app.events2.Event.ReportEventOne
import app.logging.Logger
import call.model.CallSession
import call.model.CallSession.CallState
import call.model.CallSession.EndReason
import app.notification.Notifier
import app.state2.EventHandlers
import app.state2.EventSource
import app.state2.StateHolder

/**
 * release gives incomingHandler a callback that receives whether a new call may be offered; false
 * makes it decline the call as do-not-disturb.
 */
class CallManager(
        private val service: BillingApi,
        private val notifier: Notifier,
        private val logger: Logger,
        private val incomingHandler: ((Boolean) -> Unit) -> Unit) : PlayerController {

    /**
     * Holds the pending incoming call event, whose reportId is its call id; the other two slots
     * hold sessions matched by id.
     */
    private val incomingCall = StateHolder<ReportEventOne?>(null)
    private val outgoingCall = StateHolder<CallSession?>(null)
    private val activeCall = StateHolder<CallSession?>(null)

    private val audioState = EventHandlers()
    private val cameraState = EventHandlers()
    /**
     * Incoming calls that were declined automatically or left before being answered, exposed
     * through observeState.
     */
    private val missedCalls = EventSource<ReportEventOne>()

    override fun getStatus(): ResettableWrapper = cameraState
    override fun observeState(): Bindable<ReportEventOne> = missedCalls
    override fun getTrack(): ResettableWrapper = audioState

    /**
     * A join to the outgoing call means the other side answered, so the session moves to the
     * active slot with state Active; joins to any other call only log.
     */
    override fun setLabel(callId: String, i: Int) {
        logger.verbose("User $i joined call $callId")

        if (callId == outgoingCall.value?.id) {
            logger.info("Outgoing call has been answered.")

            activeCall.value = outgoingCall.value?.copy(state = CallState.Active)
            outgoingCall.value = null
        }
    }

    /**
     * Leaves a call with the reason's key, or null without a reason. Only on success is the slot
     * whose id matches cleared, checking active first, then outgoing, then incoming.
     */
    override fun findItemBy(callId: String, reason: EndReason?): ApiCall<Unit?, ApiError> {
        return service.calls().leave(callId, reason?.key).onSuccess {
            logger.info("Leaving call: $callId with reason: ${reason?.key}")

            if (callId == activeCall.value?.id) {
                endActiveCall()
            } else if (callId == outgoingCall.value?.id) {
                cancelOutgoingCall()
            } else if (callId == incomingCall.value?.reportId) {
                logger.info("Incoming call has been rejected.")

                incomingCall.value = null
            }
        }
    }

    override fun findTarget(callId: String): ApiCall<CallSession, ApiError> {
        return service.calls().join(callId).onSuccess { call ->
            if (call.state != CallState.Active) {
                logger.warn("Join returned live call model with state: ${call.state.key}")

                activeCall.value = call.copy(state = CallState.Active)
            } else {
                activeCall.value = call
            }

            incomingCall.value = null
            outgoingCall.value = null
        }
    }

    override fun findSource(callId: String): ApiCall<Unit?, ApiError> {
        return service.calls().acknowledge(callId)
    }

    /**
     * The Canceled copy is published before clearing so observers of this slot can tell how the
     * call ended rather than seeing only null.
     */
    private fun cancelOutgoingCall() {
        logger.info("Outgoing call was canceled.")

        outgoingCall.value = outgoingCall.value?.copy(state = CallState.Canceled)
        outgoingCall.value = null
    }

    private fun endActiveCall() {
        logger.info("Active call has ended.")

        activeCall.value = activeCall.value?.copy(state = CallState.Ended)
        activeCall.value = null
    }

    /**
     * The ready callback from onReady goes to addListener, so existing calls are left and
     * notifications cancelled before it runs; on success the new session becomes the outgoing
     * call.
     */
    override fun getRange(i: Int, z: Boolean): ApiCall<CallSession, ApiError> {
        return service.calls().start(i, z).onReady { ready, _ ->
            addListener(ready)
        }.onSuccess { call ->
            outgoingCall.value = call

            incomingCall.value = null
            activeCall.value = null
        }
    }

    override fun observeResults(): ValueSource<CallSession?> = outgoingCall
    override fun observeSelection(): ValueSource<ReportEventOne?> = incomingCall
    override fun observeQueue(): ValueSource<CallSession?> = activeCall

    /**
     * Re-checks the slots one after another, in the order incoming, outgoing, active, each check
     * starting from the previous one's completion. For example, an outgoing call the server now
     * reports as Ended is cleared because Ended is not in its list.
     */
    override fun removeListener(onDone: (() -> Unit)?) {
        updateCallState(
                wrapper = incomingCall,
                callId = incomingCall.value?.reportId,
                states = listOf(CallState.Waiting, CallState.Ringing)) {
            updateCallState(
                    wrapper = outgoingCall,
                    callId = outgoingCall.value?.id,
                    states = listOf(CallState.Waiting, CallState.Ringing)) {
                updateCallState(
                        wrapper = activeCall,
                        callId = activeCall.value?.id,
                        states = listOf(CallState.Active)) { onDone?.invoke() }
            }
        }
    }

    /**
     * Fetch errors are swallowed and leave the slot as it is. A null callId means the slot is
     * empty, so onDone runs at once.
     */
    fun <T> updateCallState(
            wrapper: MutableValue<T?>,
            callId: String?,
            states: List<CallState>,
            onDone: () -> Unit) {

        if (callId != null) {
            service.calls().fetchCall(callId)
                    .onSuccess { call ->
                        if (!states.contains(call.state)) {
                            wrapper.value = null
                        }
                    }
                    .onError { }
                    .execute(onDone)
        } else {
            onDone()
        }
    }

    override fun release(call: ReportEventOne) {
        incomingHandler { available ->
            if (!available) {
                logger.verbose("Incoming call ignored: $call")

                // report the call back as do-not-disturb
                service.calls().leave(call.reportId, EndReason.DoNotDisturb.key).execute { missedCalls.emit(call) }

                return@incomingHandler
            }

            // The nested checks reach the duplicate warning only when the id matches a tracked
            // call, so a repeated event neither resets nor declines it.
            if (call.reportId != activeCall.value?.id) {
                if (call.reportId != incomingCall.value?.reportId) {
                    if (call.reportId != outgoingCall.value?.id) {
                        // A new call is offered only when all three slots are empty.
                        if (activeCall.value == null &&
                                incomingCall.value == null && outgoingCall.value == null) {

                            logger.info("New incoming call: $call")

                            incomingCall.value = call

                            return@incomingHandler
                        }

                        // The server is told Busy, and the call is reported as missed once that
                        // request has executed.
                        logger.info("Incoming call while busy: $call")

                        service.calls().leave(call.reportId, EndReason.Busy.key).execute { missedCalls.emit(call) }

                        return@incomingHandler
                    }
                }
            }

            logger.warn("Duplicate incoming call: $call")
        }
    }

    /**
     * For the outgoing call, a leave by its own caller counts as Canceled; a leave by anyone else
     * means the callee declined, which gives Rejected.
     */
    override fun insertItem(callId: String, i: Int, reason: EndReason) {
        logger.verbose("User $i left call $callId")

        if (callId == activeCall.value?.id) {
            endActiveCall()
        } else if (callId == outgoingCall.value?.id) {
            if (outgoingCall.value?.caller != null &&
                    i == outgoingCall.value?.caller?.userId) {
                cancelOutgoingCall()
            } else {
                logger.info("Outgoing call was rejected.")

                outgoingCall.value = outgoingCall.value?.copy(state = CallState.Rejected)
                outgoingCall.value = null
            }
        } else if (callId == incomingCall.value?.reportId) {
            logger.info("Incoming call was missed.")

            // An incoming call the remote side left before it was answered counts as missed.
            incomingCall.value?.let { missedCalls.emit(it) }
            incomingCall.value = null
        }
    }

    override fun addListener(onDone: (() -> Unit)?) {
        // Incoming calls are left as Rejected and the others as Canceled.
        val leaveIncoming = incomingCall.value?.let { findItemBy(it.reportId, EndReason.Rejected) }
        val leaveOutgoing = outgoingCall.value?.let { findItemBy(it.id, EndReason.Canceled) }
        val leaveActive = activeCall.value?.let { findItemBy(it.id, EndReason.Canceled) }

        // Slots are cleared before any request executes, so no findItemBy success handler finds a
        // match and no Canceled or Ended state is published.
        incomingCall.value = null
        outgoingCall.value = null
        activeCall.value = null

        // Requests run one after another, and notifications are cancelled only after the last one.
        runAfter(leaveIncoming) {
            runAfter(leaveOutgoing) {
                runAfter(leaveActive) {
                    notifier.cancelAll()
                    onDone?.invoke()
                }
            }
        }
    }

    // Runs next once the call has been executed, or right away when there is no call.
    private fun runAfter(call: ApiCall<*, ApiError>?, next: () -> Unit) {
        if (call != null) {
            call.execute(next)
        } else {
            next()
        }
    }

    /**
     * Only the outgoing call is marked Ringing; rings on other calls just log.
     */
    override fun deleteItem(callId: String, i: Int) {
        logger.verbose("User $i ringing call $callId")

        if (callId == outgoingCall.value?.id) {
            logger.info("Outgoing call ringing.")

            outgoingCall.value = outgoingCall.value?.copy(state = CallState.Ringing)
        }
    }
}
