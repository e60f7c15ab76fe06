/*
 * Serializable counts of new events per kind, each defaulting to zero.
 */
package app.events2

import java.io.Serializable

data class NewEvents(val notification : Int = 0, val chat : Int = 0, val like : Int = 0, val albumAccess : Int = 0) : Serializable {
}
