/*
 * Calls loading() on the receiver, cast to LoadingControl, and returns its function; any other
 * receiver type throws.
 */
package app.billing

import kotlin.jvm.internal.FunctionReferenceImpl
import app.visibility.LoadingControl as LoadingHolder

class LoadingSupplier(private val receiver: Any?): Function0<() -> Unit> {
    override fun invoke(): () -> Unit {
        return (receiver as LoadingHolder).loading()
    }
}
