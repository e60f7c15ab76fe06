package app.di

import app.player.PlayerController

/**
 * Keeps what is built on the app's call player: each registration builds its part from the player
 * with its factory, and [clear] hands every part to its own handler to be torn down.
 */
class PlayerRegistry(private val players: Observable<PlayerController>) {
    private val teardowns = ArrayList<() -> Unit>()

    /**
     * The handler is given what the factory built, as the type it names.
     */
    fun <T> register(factory: (PlayerController) -> Any?, handler: (T) -> Unit) {
        // Runs for every player given, and each run adds a teardown of its own.
        val callback: (PlayerController) -> Unit = { player ->
            @Suppress("UNCHECKED_CAST")
            val part = factory(player) as T
            teardowns += { handler(part) }
        }
        players.subscribe(callback)
        // The unsubscribe is a teardown too, so clear stops any further parts from being built.
        teardowns += { players.unsubscribe(callback) }
    }

    fun clear() {
        // Copied and emptied first, so a teardown that registers again is kept for the next clear.
        val pending = teardowns.toList()
        teardowns.clear()
        pending.forEach { it() }
    }
}
