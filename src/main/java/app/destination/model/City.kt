/*
 * Serializable city record in which only id is required; names, coordinates and all four text
 * variants may be null.
 */
package app.destination.model

import java.io.Serializable

data class City(
    val id: String,
    val cityName: String?,
    val countryName: String?,
    val latitude: Double?,
    val longitude: Double?,
    val fullText: String?,
    val localText: String?,
    val primaryText: String?,
    val secondaryText: String?,
) : Serializable
