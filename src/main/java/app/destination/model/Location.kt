/*
 * Serializable location record; unlike City and Destination, its latitude and longitude can never
 * be null.
 */
package app.destination.model

import java.io.Serializable

data class Location(
    val id: String,
    val cityId: String?,
    val cityName: String?,
    val fullText: String?,
    val latitude: Double,
    val longitude: Double,
    val selected: Boolean?,
) : Serializable
