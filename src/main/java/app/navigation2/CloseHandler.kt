/*
 * A function object that closes the handle of the player snapshot it is given.
 */
package app.navigation2

import playback.PlayerSnapshot

internal object CloseHandler: (PlayerSnapshot) -> Unit {
    override fun invoke(player: PlayerSnapshot) {
        player.handle.close()
    }
}
