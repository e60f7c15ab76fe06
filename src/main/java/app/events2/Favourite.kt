/*
 * Serializable record of a favourited user with an optional time.
 */
package app.events2

import app.profile3.User
import java.io.Serializable

data class Favourite(val id : String, val user : User, val time  : Long?) : Serializable {
}
