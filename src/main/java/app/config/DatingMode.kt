/*
 * Enum of three dating modes, each carrying a lowercase string key.
 */
package app.config

import app.result.Keyed

enum class DatingMode(override val key: String) : Keyed {
  Online("online"), Date("date"), Now("now")
}
