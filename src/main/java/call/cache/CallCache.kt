/*
 * Builds a Features value from client and session configs and caches it for observers. Both
 * cursors are observed from construction, and each update is combined with the other cursor's
 * latest value. A result is published only when it differs from the cached one, and nothing is
 * produced until a client config arrives.
 */
package call.cache

import app.config.ClientConfig
import app.config.Features
import app.config.SessionConfig
import core.model.error.ApiError
import app.store.Cursor
import app.store.ValueHolder

class CallCache(
        private val clientFlow: Cursor<ClientConfig, ApiError>,
        private val sessionFlow: Cursor<SessionConfig, ApiError>,
        private val fallbackCall: Features,
        private val defaultCall: Features) : ValueHolder<Features> {

    private var current: Features? = null

    private val listeners = ArrayList<(Features) -> Unit>()

    init {
        var clientHolder: ClientConfig? = null
        var sessionHolder: SessionConfig? = null

        clientFlow.observeValues { client ->
            clientHolder = client

            publish(combineCall(client, sessionHolder))
        }

        sessionFlow.observeValues { session ->
            sessionHolder = session

            publish(combineCall(clientHolder, session))
        }
    }

    private fun publish(f: Features?) {
        if (f != current) {
            current = f

            // Listeners are copied first so one can unsubscribe during its callback; a null result
            // updates current without notifying anyone.
            f?.let { value -> listeners.toList().forEach { listener -> listener(value) } }
        }
    }

    /**
     * Per field, session features win over client features; without a client config the result is
     * null even if a session exists.
     */
    private fun combineCall(client: ClientConfig?, session: SessionConfig?): Features? {
        val c = client ?: return null

        return if (session != null) {
            merge(fallbackCall, session.features, c.features, defaultCall)
        } else {
            merge(fallbackCall, c.features, defaultCall)
        }
    }

    override fun observe(callback: (Features) -> Unit) {
        val f = current
        if (f != null) {
            callback(f)
        } else {
            clientFlow.refresh { client ->
                sessionFlow.refresh { session ->
                    publish(combineCall(client, session))

                    // If the refreshes still yield nothing, the caller gets fallbackCall merged
                    // with defaultCall.
                    callback(current ?: merge(fallbackCall, defaultCall))
                }
            }
        }
    }

    override fun subscribe(listener: (Features) -> Unit): () -> Unit = subscribeWithCurrent(listener)

    override fun subscribeWithCurrent(listener: (Features) -> Unit): () -> Unit {
        listeners += listener

        val f = current
        if (f != null) {
            listener(f)
        }

        return { listeners -= listener }
    }

    /**
     * Each field takes the first non-null value in argument order, so with a.hints null and
     * b.hints set, merge(a, b) uses b.hints.
     */
    private fun merge(vararg cs: Features?) = Features(
            subscription = cs.mapNotNull { it?.subscription }.firstOrNull(),
            videoCall = cs.mapNotNull { it?.videoCall }.firstOrNull(),
            hints = cs.mapNotNull { it?.hints }.firstOrNull())
}
