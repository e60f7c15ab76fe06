package app.messaging

import app.logging.Logger
import app.push.PushRegistrar
import billing.session.BillingApi

/**
 * Monitors client session and sends push notification id to the server when
 * the user is signed in and there is a non-null push id provided.
 */
class PushIdUpdater(
    private val registrar: PushRegistrar,
    private val restApi: BillingApi,
    private val logger: Logger
) {

    /**
     * Only one request runs at a time; a different user arriving meanwhile is held in pendingId,
     * replacing any earlier one.
     */
    private var lastSentId: Int? = null
    private var inFlightId: Int? = null
    private var pendingId: Int? = null

    init {
        restApi.sessionValue().subscribe { session ->
            if (session.userId == null) {
                // Signing out clears lastSentId so signing back in as the same user sends again.
                lastSentId = null
            } else if (session.userId != lastSentId) {
                val inFlight = inFlightId
                if (inFlight == null) {
                    updateId(session.userId)
                } else if (inFlight != session.userId) {
                    pendingId = session.userId
                }
            }
        }
    }

    private fun updateId(id: Int) {
        inFlightId = id
        // With no push id nothing is sent, and inFlightId is cleared again.
        registrar.pushId?.also { pushId ->
            inFlightId = id
            restApi.pushApi().c(pushId)
                .onSuccess {
                    logger.info("Push notification id updated: " + pushId)
                    // Only a success records the user; after an error the next session update for
                    // that user retries.
                    lastSentId = id
                }
                .onError {
                    logger.warn("Push notification id update error: " + it)
                }
                .execute {
                    // Runs on completion either way, then sends the queued user if there is one.
                    inFlightId = null
                    pendingId?.also { pending ->
                        pendingId = null
                        updateId(pending)
                    }
                }
        } ?: run { inFlightId = null }
    }
}
