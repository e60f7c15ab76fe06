package app.host

import android.app.Activity
import android.content.Context

/** Suppliers of the context that a host's services are built with. */
interface ContextProvider {

    /**
     * The activity is its own context, so the supplier just returns it.
     */
    class ActivityContextSupplier(private val activity: Activity) : () -> Context? {
        /**
         * This never returns null, since the activity is held by a non-null reference.
         */
        override fun invoke(): Context? = activity
    }
}
