/*
 * Serializable record of one user's album access: status, time, optional expiration and direction.
 */
package app.events2

import app.profile3.SimpleUser
import java.io.Serializable

data class AlbumAccess(val id : String, val albumId : String, val albumName : String?, val user : SimpleUser, val access : AccessStatus, @JvmField val time : Long, val expiration : Long?, val direction : Direction?) : Serializable {
}
