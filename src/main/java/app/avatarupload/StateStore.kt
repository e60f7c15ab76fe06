package app.avatarupload

import app.account.AvatarState
import app.host.Bridge
import app.store.ValueHandle

/**
 * The stored state of the avatar screen. Each update starts from the held state, and onResult
 * hears the state once it is stored.
 */
class StateStore<T>(private val handle: ValueHandle<T>) {

    /**
     * The update receives the held state and returns the new one, which replaces it.
     */
    fun updateState(update: T.() -> T, onResult: (T) -> Unit) = handle.update({ it.update() }, onResult)
}

/**
 * The avatar upload state, the same record the start-up router reads, so a finished or skipped
 * upload is seen there too.
 */
@Suppress("UNUSED_TYPE_PARAMETER")
fun <T : AvatarState> Bridge.createStore(): StateStore<AvatarState> = StateStore(onboarding.avatar)
