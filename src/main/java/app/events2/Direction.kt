/*
 * Interaction direction, sent, received or both, each with a string key.
 */
package app.events2

import app.result.Keyed

enum class Direction(override val key : String) : Keyed {
    Sent("sent"),
    Received("received"),
    Both("both");

}
