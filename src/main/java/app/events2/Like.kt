/*
 * Serializable like record: user, optional direction and time, and a new flag.
 */
package app.events2

import app.profile3.User
import java.io.Serializable

data class Like(val id : String, val user : User, val direction : Direction?, val time  : Long?, val new : Boolean) : Serializable {
}
