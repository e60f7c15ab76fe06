/*
 * Enum of three body positions, each tied to a lowercase string key.
 */
package app.config

import app.result.Keyed

enum class BodyPosition(override val key: String) : Keyed {
  Top("top"), Bottom("bottom"), Versatile("versatile")
}
