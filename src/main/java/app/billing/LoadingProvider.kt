/*
 * Returns whatever loading() gives on the receiver, which must be a LoadingControl or the cast
 * throws.
 */
package app.billing

import kotlin.jvm.internal.FunctionReferenceImpl
import app.visibility.LoadingControl as LoadingHolder

class LoadingProvider(private val receiver: Any?): Function0<() -> Unit> {
    override fun invoke(): () -> Unit {
        return (receiver as LoadingHolder).loading()
    }
}
