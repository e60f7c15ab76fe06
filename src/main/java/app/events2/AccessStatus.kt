/*
 * Access request states, each with the string key Keyed declares.
 */
package app.events2

import app.result.Keyed

enum class AccessStatus(override val key : String) : Keyed {
    Neutral("not_started"),
    Pending("pending"),
    Accepted("accepted"),
    Denied("denied");

}
