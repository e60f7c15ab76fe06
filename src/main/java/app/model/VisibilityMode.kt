/*
 * Four visibility modes, each exposing its lowercase string key through Keyed.
 */
package app.model

import app.result.Keyed

enum class VisibilityMode(override val key: String) :
    Keyed {
    Online("online"),
    Date("date"),
    Now("now"),
    Invisible("invisible"),
}
