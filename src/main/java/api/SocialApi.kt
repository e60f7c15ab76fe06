package api

import core.model.error.ApiError
import app.events2.Event
import app.events2.Favourite
import app.events2.Like
import app.events2.NewEvents
import app.events2.ProfileVisit
import app.profile3.SimpleUser
import app.result.Outcome
import app.result.Result
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * API v1 - social
 */
interface SocialApi {

    /**
     * This is called to add an user to block list.
     */
    @FormUrlEncoded
    @POST("v1/user/block")
    fun blockUser(
        @Field("auth_token") token: String,
        @Field("user_id") user: Int?
    ): Call<Outcome<Any?, ApiError>>

    /**
     * Receive a list of matching likes.
     */
    @FormUrlEncoded
    @POST("v1/browse/get_match_like_list")
    fun getMatchLikeList(
        @Field("auth_token") token: String,
        @Field("page") page: Int?
    ): Call<Result<List<Like>, ApiError>>

    /**
     * Add user to your visited list.
     */
    @FormUrlEncoded
    @POST("v1/user/make_visited")
    fun makeVisited(
        @Field("auth_token") token: String,
        @Field("user_id") user: Int?
    ): Call<Outcome<Any?, ApiError>>

    /**
     * Receive a list of users that have liked your profile.
     */
    @FormUrlEncoded
    @POST("v1/browse/get_received_like_list")
    fun getReceivedLikeList(
        @Field("auth_token") token: String,
        @Field("page") page: Int?
    ): Call<Result<List<Like>, ApiError>>

    /**
     * Get notifications.
     */
    @FormUrlEncoded
    @POST("v1/notification/get_notifications")
    fun getNotifications(
        @Field("auth_token") token: String,
        @Field("page") page: Int?
    ): Call<Result<List<Event>, ApiError>>

    /**
     * Remove a user from the list of liked people.
     */
    @FormUrlEncoded
    @POST("v1/user/unlike")
    fun unlikeUser(
        @Field("auth_token") token: String,
        @Field("user_id") user: Int?
    ): Call<Outcome<Any?, ApiError>>

    /**
     * Counts new events of the given type.
     */
    @FormUrlEncoded
    @POST("v1/notification/count_events")
    fun countEvents(
        @Field("auth_token") token: String,
        @Field("event_type") eventType: String
    ): Call<Outcome<NewEvents, ApiError>>

    /**
     * Report that a user received the event.
     */
    @FormUrlEncoded
    @POST("v1/notification/report_delivered")
    fun reportDelivered(
        @Field("auth_token") token: String,
        @Field("event_id") event: String
    ): Call<Outcome<Any?, ApiError>>

    /**
     * This is called to report user.
     */
    @FormUrlEncoded
    @POST("v1/user/report")
    fun reportUser(
        @Field("auth_token") token: String,
        @Field("user_id") user: Int?
    ): Call<Outcome<Any?, ApiError>>

    /**
     * Report that a user read the event.
     */
    @FormUrlEncoded
    @POST("v1/notification/report_read")
    fun reportRead(
        @Field("auth_token") token: String,
        @Field("event_id") event: String
    ): Call<Outcome<Any?, ApiError>>

    /**
     * Add user to the list of liked persons.
     */
    @FormUrlEncoded
    @POST("v1/user/like")
    fun likeUser(
        @Field("auth_token") token: String,
        @Field("user_id") user: Int?
    ): Call<Outcome<Any?, ApiError>>

    /**
     * This is called to remove an user from block list.
     */
    @FormUrlEncoded
    @POST("v1/user/unblock")
    fun unblockUser(
        @Field("auth_token") token: String,
        @Field("user_id") user: Int?
    ): Call<Outcome<Any?, ApiError>>

    /**
     * List users, who have visited your profile.
     */
    @FormUrlEncoded
    @POST("v1/browse/get_visitor_list")
    fun getVisitorList(
        @Field("auth_token") token: String,
        @Field("page") page: Int?
    ): Call<Result<List<ProfileVisit>, ApiError>>

    /**
     * List blocked people.
     */
    @FormUrlEncoded
    @POST("v1/browse/get_blocked_list")
    fun getBlockedList(
        @Field("auth_token") token: String,
        @Field("page") page: Int?
    ): Call<Result<List<SimpleUser>, ApiError>>

    /**
     * Remove user from favourites.
     */
    @FormUrlEncoded
    @POST("v1/user/unfavorite")
    fun unfavoriteUser(
        @Field("auth_token") token: String,
        @Field("user_id") user: Int?
    ): Call<Outcome<Any?, ApiError>>

    /**
     * Add user as your favourite.
     */
    @FormUrlEncoded
    @POST("v1/user/favorite")
    fun favoriteUser(
        @Field("auth_token") token: String,
        @Field("user_id") user: Int?
    ): Call<Outcome<Any?, ApiError>>

    /**
     * List users that has been visited.
     */
    @FormUrlEncoded
    @POST("v1/browse/get_visited_list")
    fun getVisitedList(
        @Field("auth_token") token: String,
        @Field("page") page: Int?
    ): Call<Result<List<ProfileVisit>, ApiError>>

    /**
     * Get the list of users marked as favourite by the current user.
     */
    @FormUrlEncoded
    @POST("v1/browse/get_favorite_list")
    fun getFavoriteList(
        @Field("auth_token") token: String,
        @Field("page") page: Int?
    ): Call<Result<List<Favourite>, ApiError>>

    /**
     * Receive a list of users, who the user has liked.
     */
    @FormUrlEncoded
    @POST("v1/browse/get_sent_like_list")
    fun getSentLikeList(
        @Field("auth_token") token: String,
        @Field("page") page: Int?
    ): Call<Result<List<Like>, ApiError>>

}
