package app.billing

import kotlin.jvm.internal.FunctionReferenceImpl
import app.visibility.LoadingControl as LoadingHolder

/**
 * Same reference as LoadingSupplier; the receiver must be a LoadingHolder or invoke throws
 * ClassCastException.
 */
class LoadingProvider(receiver: Any?): FunctionReferenceImpl(0, receiver, LoadingHolder::class.java,
    "loading", "loading()Lkotlin/jvm/functions/Function0;", 0), Function0<Any> {
    override fun invoke(): Any {
        return (receiver as LoadingHolder).loading()
    }
}
