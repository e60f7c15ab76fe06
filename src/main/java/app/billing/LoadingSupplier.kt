package app.billing

import kotlin.jvm.internal.FunctionReferenceImpl
import app.visibility.LoadingControl as LoadingHolder

/**
 * Function reference to LoadingHolder.loading on the receiver passed in; invoke casts that
 * receiver.
 */
class LoadingSupplier(receiver: Any?): FunctionReferenceImpl(0, receiver, LoadingHolder::class.java,
    "loading", "loading()Lkotlin/jvm/functions/Function0;", 0), Function0<Any> {
    override fun invoke(): Any {
        return (receiver as LoadingHolder).loading()
    }
}
