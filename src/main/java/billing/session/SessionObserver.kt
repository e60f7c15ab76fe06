/*
 * Acts as a function that, given a callback, refreshes the cursor and then reads the session and
 * id holders one inside the other, calling back with RequestParams built from all three.
 */
package billing.session

import app.store.Cursor
import app.store.ValueHolder
import call.actions.RequestParams
import datamodels.Session

class SessionObserver(
    internal val store: Cursor<String, *>,
    private val sessions: ValueHolder<Session>,
    private val productIds: ValueHolder<String>
) : ((RequestParams) -> Unit) -> Unit {
    override fun invoke(callback: (RequestParams) -> Unit) {
        // The nesting fixes the order. channel is the cursor's result, token is the session's
        // sessionToken, and userId is the value from productIds.
        store.refresh(
            onDone = { productId ->
                sessions.observe { session ->
                    productIds.observe { userId ->
                        callback(
                            RequestParams(
                                channel = productId,
                                token = session.sessionToken,
                                userId = userId
                            )
                        )
                    }
                }
            }
        )
    }
}
