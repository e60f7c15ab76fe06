package playback

import app.player.PlayerController
import app.store.ValueHandle
import call.model.CallSession
import java.io.Closeable

/**
 * Keeps [store] holding the call the player is in: the active call, otherwise the outgoing one,
 * otherwise none. Closing [handle] stops following the player and leaves the store as it is.
 */
class PlayerSnapshot(player: PlayerController, private val store: ValueHandle<CallSession?>) {

    private val active = player.observeQueue()
    private val outgoing = player.observeResults()

    /**
     * The removal functions of both observers are kept so that handle can end them.
     */
    private val observers = listOf(
        active.observe { update() },
        outgoing.observe { update() }
    )

    /**
     * The store keeps its last value after closing.
     */
    val handle = Closeable { observers.forEach { it() } }

    init {
        // The store is set at once, before either source changes.
        update()
    }

    private fun update() {
        // An active call wins over an outgoing one.
        val current: CallSession? = active.value ?: outgoing.value
        store.setValue(current)
    }
}
