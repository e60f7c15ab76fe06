/*
 * Keeps one socket connected and authenticated while both a URL and session params are set, and
 * passes notification payloads as JSONObjects to subscribers. connect records the URL and
 * subscribes once to the params store. Every change runs updateConnection, which acts on state: 0
 * builds or reconnects the socket, 1 sends the tokens and checks status 500 later, and 2 only
 * checks status. The status reply either moves to 2 and reschedules the timer, or asks requestAuth
 * for new tokens. The socket's connect and disconnect callbacks reset state and run
 * updateConnection again.
 */
package app.socket

import app.store.ValueHolder
import org.json.JSONException as b_2
import org.json.JSONObject as c_2
import app.logging.Logger
import realtime.RealtimeClient
import scheduler.Schedulers.Scheduler

class SocketClient(
    private val store: ValueHolder<SessionParams?>,
    private val requestAuth: ((authenticated: Boolean) -> Unit) -> Unit,
    private val workerFactory: Scheduler,
    private val logger: Logger,
) : RealtimeClient<c_2>
{
    //region Internal State

    private var url: String? = null
    /**
     * Latest params from the store; null forces a disconnect.
     */
    private var params: SessionParams? = null

    // 0: socket not connected, 1: connected, not yet authenticated, 2: authenticated
    private var state = 0

    private var socket: SocketConnection? = null

    /**
     * Set on the first connect and never cleared, so later connect calls do not subscribe to the
     * store again.
     */
    private var subscription: (() -> Unit)? = null

    /**
     * Wraps updateConnection; it is rescheduled 60_000 ahead on each connected status and
     * cancelled by disconnect.
     */
    private val timer = workerFactory.schedule(this::updateConnection)

    //endregion

    //region Configuration

    override fun connect(url: String) {
        when (this.url) {
            null -> {
                logger.verbose("Connect request: $url")
            }
            url -> {
                logger.error("Redundant connect request.")
            }
            else -> {
                logger.error("Connect request with different url.")
                // Tears down the old socket and resets state to 0, so the updateConnection call at
                // the end of connect builds a socket for the new url.
                disconnect()
            }
        }
        this.url = url
        subscription ?: run {
            // subscribeWithCurrent delivers the current params at once, so params is already set
            // when connect's final updateConnection runs.
            subscription = store.subscribeWithCurrent { n ->
                logger.debug("Connect params changed: ${if (n != null) "set" else "cleared"}")
                params = n
                if (n != null) {
                    // New tokens void an authenticated session: dropping from 2 to 1 makes
                    // updateConnection resend them instead of only checking status.
                    if (state == 2) {
                        state = 1
                    }
                    updateConnection()
                } else {
                    disconnect()
                }
            }
        }
        updateConnection()
    }

    //endregion

    //region Listeners

    private var listeners: List<(c_2) -> Unit> = listOf()

    override fun subscribe(
        update: (c_2) -> Unit
    ): () -> Unit {
        val list = listeners
        listeners = list + update
        // Removes only the first equal element, so a callback subscribed twice stays until both
        // returned functions run; replacing the list leaves a list being iterated untouched.
        return { listeners = listeners - update }
    }

    //endregion

    //region Protocol Events

    private fun parseEvent(os: Array<out Any?>?) = os?.let {
        // The payload is the first argument when it is a JSONObject; null, empty or other
        // arguments give null.
        it.getOrNull(0) as? c_2
    }

    //endregion

    //region Protocol Messages

    private fun buildAuthParams(
        sessionToken: String,
        deviceToken: String,
    ) = try {
        // sessionToken goes under auth_token. If building fails, the exception is logged and the
        // event carries a null argument.
        c_2().apply {
            put("device_token", deviceToken)
            put("auth_token", sessionToken)
        }
    } catch (e: b_2) {
        logger.logException(e)
        null
    }

    private fun checkStatus() {
        // Does nothing until both params and a socket exist.
        val p = params ?: return
        val s = socket ?: return
        s.emit(
            event = "checkstatus",
            arg = buildAuthParams(p.sessionToken, p.deviceToken),
        )
    }

    //endregion

    //region State Management

    private fun disconnect() {
        socket?.disconnect()
        socket = null
        state = 0
        // Stops timed reruns until a status reply confirms the session again.
        timer.cancel()
    }

    private fun updateConnection() {
        val q = url
        val p = params
        if (q == null || p == null) {
            disconnect()
        } else when (state) {
            0 -> {
                // Listeners are attached only when a socket is built, so a reused socket is never
                // registered twice.
                if (socket == null) {
                    SocketConnection(
                        baseUrl = q,
                        thread = workerFactory,
                        logger = logger,
                    ).also { s -> socket = s }.apply {
                        on("status") { params ->
                            with(parseEvent(params)) {
                                // Only a boolean true counts: {"connected": "true"} or a missing
                                // key falls to the renewal branch.
                                if (this != null && has("connected") && opt("connected") == true)
                                {
                                    state = 2
                                    timer.reschedule(60_000)
                                } else {
                                    // requestAuth reports whether tokens were renewed. On success,
                                    // the current params are sent again; on failure, the client
                                    // disconnects.
                                    requestAuth { authenticated ->
                                        if (authenticated) {
                                            store.observe { n ->
                                                if (n != null) {
                                                    socket?.emit(
                                                        event = "valami",
                                                        arg = buildAuthParams(n.sessionToken, n.deviceToken),
                                                    )
                                                    workerFactory.postDelayed(500) {
                                                        checkStatus()
                                                    }
                                                }
                                            }
                                        } else {
                                            logger.warn("Could not renew session token.")
                                            disconnect()
                                        }
                                    }
                                }
                            }
                        }
                        on("notification") { params ->
                            with(parseEvent(params)) {
                                if (this != null) {
                                    listeners.forEach { l -> l(this) }
                                } else {
                                    logger.warn("Received empty notification message.")
                                }
                            }
                        }
                        on("errornotification") { params ->
                            with(parseEvent(params)) {
                                if (this != null) {
                                    // The error is only logged; subscribers are not told.
                                    val error = if (has("error")) opt("error") else null
                                    logger.verbose("Error: $error")
                                } else {
                                    logger.warn("Received empty error message.")
                                }
                            }
                        }
                        // A new connection starts unauthenticated, so state 1 and a rerun send the
                        // tokens.
                        callOnConnect += {
                            if (url != null) {
                                state = 1
                                updateConnection()
                            } else {
                                disconnect()
                            }
                        }
                        callOnDisconnect += {
                            if (url != null) {
                                // The socket is kept, so the rerun in state 0 only calls connect
                                // again.
                                state = 0
                                updateConnection()
                            } else {
                                disconnect()
                            }
                        }
                        // A socket that is already connected is moved to state 1 here.
                        if (isConnected) {
                            state = 1
                            updateConnection()
                        }
                    }
                }
                // Runs for new and reused sockets alike, which is how a dropped connection is
                // retried.
                socket?.connect()
            }
            1 -> {
                store.observe { n ->
                    if (n != null) {
                        // Sends both tokens; checkStatus 500 later asks for the status that
                        // decides between state 2 and renewal.
                        socket?.emit(
                            event = "valami",
                            arg = buildAuthParams(n.sessionToken, n.deviceToken),
                        )
                        workerFactory.postDelayed(500) {
                            checkStatus()
                        }
                    }
                }
            }
            // Authenticated: the status is only checked again.
            2 -> checkStatus()
        }
    }

    //endregion
}
