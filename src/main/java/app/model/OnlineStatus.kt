/*
 * Each state exposes a string key through Keyed; Away's key is online_recently.
 */
package app.model

import app.result.Keyed

/** Online presence state. */
enum class OnlineStatus(override val key: String) : Keyed {
    Online("online"),
    Away("online_recently"),
    Offline("offline")
}
