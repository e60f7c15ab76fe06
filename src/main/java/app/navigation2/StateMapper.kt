/*
 * Maps a PlayerController to a new PlayerSnapshot paired with the app's player store; the declared
 * return type is Any?.
 */
package app.navigation2

import app.di.AppComponents
import app.player.PlayerController
import playback.PlayerSnapshot

internal class StateMapper(private val appComponents: AppComponents) : (PlayerController
) -> Any? {
    override fun invoke(player: PlayerController) =
        PlayerSnapshot(player, appComponents.playerStore)
}
