package api

import core.model.error.ApiError
import app.events2.AlbumAccess
import app.profile3.User
import app.result.Outcome
import app.result.Result
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * API v1 - album
 */
interface AlbumApi {

    /**
     * List access requests for a photo album.
     */
    @FormUrlEncoded
    @POST("v1/album/list_access")
    fun listAccess(
        @Field("auth_token") token: String,
        @Field("album_id") album: String
    ): Call<Result<List<AlbumAccess>, ApiError>>

    /**
     * Reset an album access permission.
     */
    @FormUrlEncoded
    @POST("v1/album/reset_access")
    fun resetAccess(
        @Field("auth_token") token: String,
        @Field("access_id") access: String
    ): Call<Outcome<Any?, ApiError>>

    /**
     * Grant access to a photo album.
     */
    @FormUrlEncoded
    @POST("v1/album/grant_access")
    fun grantAccess(
        @Field("auth_token") token: String,
        @Field("album_id") album: String,
        @Field("user_id") user: Int?
    ): Call<Outcome<Any?, ApiError>>

    /**
     * Delete an image.
     */
    @FormUrlEncoded
    @POST("v1/album/delete_image")
    fun deleteImage(
        @Field("auth_token") token: String,
        @Field("image_id") image: String
    ): Call<Result<User, ApiError>>

    /**
     * Deny access to a photo album.
     */
    @FormUrlEncoded
    @POST("v1/album/deny_access")
    fun denyAccess(
        @Field("auth_token") token: String,
        @Field("album_id") album: String,
        @Field("user_id") user: Int?
    ): Call<Outcome<Any?, ApiError>>

    /**
     * Reorder photos in an album.
     */
    @FormUrlEncoded
    @POST("v1/album/reorder_image")
    fun reorderImages(
        @Field("auth_token") token: String,
        @Field("album_id") album: String,
        @Field("image_order") order: String
    ): Call<Result<User, ApiError>>

    /**
     * Move a photo to another photo album.
     */
    @FormUrlEncoded
    @POST("v1/album/move")
    fun moveImage(
        @Field("auth_token") token: String,
        @Field("image_id") image: String,
        @Field("album_id") album: String
    ): Call<Result<User, ApiError>>

    /**
     * Ask for access to a photo album of the user.
     */
    @FormUrlEncoded
    @POST("v1/album/request_access")
    fun requestAccess(
        @Field("auth_token") token: String,
        @Field("album_id") album: String
    ): Call<Outcome<Any?, ApiError>>

    /**
     * List access requests for the photo albums of the current user.
     */
    @FormUrlEncoded
    @POST("v1/album/list_own_access")
    fun listOwnAccess(@Field("auth_token") token: String): Call<Result<List<AlbumAccess>, ApiError>>

}
