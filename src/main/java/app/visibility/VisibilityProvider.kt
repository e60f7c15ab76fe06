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
}
