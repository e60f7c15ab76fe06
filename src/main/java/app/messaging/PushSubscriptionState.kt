/*
 * Combines a device token, a session token and a foreground flag into SessionParams, exposed as a
 * ValueHolder. The value is non-null only in the foreground with both tokens present. Each source
 * update recomputes the state, and subscribers are notified only when it differs from the last
 * value sent.
 */
package app.messaging

import app.socket.SessionParams
import app.store.Cursor
import app.store.ValueHolder
import datamodels.Session

/**
 * [ValueHolder] that emits session params if
 * there is a valid device token and an active session.
 */
internal class PushSubscriptionState(
    deviceTokenSource: Cursor<String, *>,
    session: ValueHolder<Session>,
    foreground: ValueHolder<Boolean>
) : ValueHolder<SessionParams?> {

    private var deviceToken: String? = null
    private var sessionToken: String? = null
    private var isForeground = false
    /**
     * Holds the last state sent to listeners. It starts as null, so a null state at startup
     * notifies nobody.
     */
    private var current: SessionParams? = null
    private var listeners: List<(SessionParams?) -> Unit> = emptyList()

    init {
        deviceTokenSource.listen {
            deviceToken = it
            notifyIfChanged()
        }
        session.subscribeWithCurrent {
            sessionToken = it.sessionToken
            notifyIfChanged()
        }
        foreground.subscribeWithCurrent {
            isForeground = it
            notifyIfChanged()
        }
    }

    /**
     * Reports the current state once and keeps no registration.
     */
    override fun observe(callback: (SessionParams?) -> Unit) {
        callback(currentState())
    }

    override fun subscribe(callback: (SessionParams?) -> Unit): () -> Unit {
        listeners += callback
        // Unlike subscribeWithCurrent, a null current state is not delivered on registration.
        currentState()?.let(callback)
        return {
            listeners -= callback
        }
    }

    override fun subscribeWithCurrent(callback: (SessionParams?) -> Unit): () -> Unit {
        listeners += callback
        callback(currentState())
        return {
            listeners -= callback
        }
    }

    private fun currentState(): SessionParams? = if (isForeground) {
        deviceToken?.let { dt ->
            sessionToken?.let { st -> SessionParams(dt, st) }
        }
    } else null

    private fun notifyIfChanged() {
        currentState().also { state ->
            if (state != current) {
                current = state
                listeners.forEach { it(state) }
            }
        }
    }
}
