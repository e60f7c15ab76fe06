package api

import core.model.error.ApiError
import app.destination.model.City
import app.destination.model.Location
import app.result.Outcome
import app.result.Result
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * API v1 - location
 */
interface LocationApi {

    /**
     * Add new recent location to the user.
     */
    @FormUrlEncoded
    @POST("v1/location/add_recent_location")
    fun addRecentLocation(
        @Field("auth_token") token: String,
        @Field("latitude") latitude: Double?,
        @Field("longitude") longitude: Double?,
        @Field("lang") lang: String
    ): Call<Result<Location, ApiError>>

    /**
     * Get the nearest city for a specific position.
     */
    @FormUrlEncoded
    @POST("v1/location/nearest_city")
    fun nearestCity(
        @Field("auth_token") token: String,
        @Field("latitude") latitude: Double?,
        @Field("longitude") longitude: Double?,
        @Field("lang") lang: String
    ): Call<Result<City, ApiError>>

    /**
     * Get a list of user's location history.
     */
    @FormUrlEncoded
    @POST("v1/location/get_recent_locations")
    fun getRecentLocations(
        @Field("auth_token") token: String,
        @Field("lang") lang: String
    ): Call<Result<List<Location>, ApiError>>

    /**
     * Delete recent location from user's search history.
     */
    @FormUrlEncoded
    @POST("v1/location/delete_recent_location")
    fun deleteRecentLocation(
        @Field("auth_token") token: String,
        @Field("location_id") location: String
    ): Call<Outcome<Any?, ApiError>>

    /**
     * Make a location of the user's history the one in use.
     */
    @FormUrlEncoded
    @POST("v1/location/select_recent_location")
    fun selectRecentLocation(
        @Field("auth_token") token: String,
        @Field("location_id") location: String
    ): Call<Outcome<Any?, ApiError>>

    /**
     * Look for cities by a search key.
     */
    @FormUrlEncoded
    @POST("v1/location/citysearch")
    fun citySearch(
        @Field("auth_token") token: String,
        @Field("key") key: String,
        @Field("latitude") latitude: Double?,
        @Field("longitude") longitude: Double?,
        @Field("lang") lang: String
    ): Call<Result<List<City>, ApiError>>

}
