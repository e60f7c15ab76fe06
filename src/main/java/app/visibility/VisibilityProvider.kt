package app.visibility

import app.store.ValueHolder

interface VisibilityProvider {

    interface VisibilityTracker : ValueHolder<Boolean> {

        fun acquire()

        /**
         * Balances one acquire; the last release schedules a hidden update 250 ms later.
         */
        fun release()
    }

    val tracker: VisibilityTracker

    /**
     * Whether the app is in the foreground, as the session clock counts it.
     */
    fun clock(): ValueHolder<Boolean> = tracker
}
