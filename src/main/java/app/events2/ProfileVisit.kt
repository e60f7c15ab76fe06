/*
 * Serializable profile visit: other user, optional direction and time, new flag.
 */
package app.events2

import app.profile3.User
import java.io.Serializable

data class ProfileVisit(val id : String, val user : User, val direction : Direction?, val time  : Long?, val new : Boolean) : Serializable {
}
