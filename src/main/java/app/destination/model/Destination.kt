/*
 * Serializable destination record built by DestinationParser; only id is required, and the dates
 * are Int values read through optDays.
 */
package app.destination.model

import app.model.ModeratedText
import java.io.Serializable

data class Destination(
    val id: String,
    val cityId: String?,
    val cityName: String?,
    val cityPhoto: String?,
    val latitude: Double?,
    val longitude: Double?,
    val startDate: Int?,
    val endDate: Int?,
    val comment: ModeratedText?,
) : Serializable
