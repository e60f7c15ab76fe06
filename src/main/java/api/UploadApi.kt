package api

import core.model.error.ApiError
import app.events2.Event
import app.profile3.User
import app.result.Outcome
import app.result.Result
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * API v1 - upload. Every call is multipart: the form fields plus one image file part named "file".
 */
interface UploadApi {

    /**
     * Upload a new profile picture.
     */
    @Multipart
    @POST("v1/upload/avatar")
    fun uploadAvatar(
        @Part("auth_token") token: RequestBody,
        @Part file: MultipartBody.Part
    ): Call<Result<User, ApiError>>

    /**
     * Upload the photo that verifies the profile.
     */
    @Multipart
    @POST("v1/upload/verification")
    fun uploadVerification(
        @Part("auth_token") token: RequestBody,
        @Part file: MultipartBody.Part
    ): Call<Outcome<Any?, ApiError>>

    /**
     * Add a photo to an album.
     */
    @Multipart
    @POST("v1/upload/album_image")
    fun uploadAlbumImage(
        @Part("auth_token") token: RequestBody,
        @Part("album_id") albumId: RequestBody,
        @Part file: MultipartBody.Part
    ): Call<Result<User, ApiError>>

    /**
     * Put a new photo in the place of an album image.
     */
    @Multipart
    @POST("v1/upload/replace_image")
    fun replaceImage(
        @Part("auth_token") token: RequestBody,
        @Part("image_id") imageId: RequestBody,
        @Part file: MultipartBody.Part
    ): Call<Result<User, ApiError>>

    /**
     * Send a photo as a chat message.
     */
    @Multipart
    @POST("v1/upload/chat_image")
    fun uploadChatImage(
        @Part("auth_token") token: RequestBody,
        @Part("user_id") userId: RequestBody,
        @Part("reply_to") replyTo: RequestBody?,
        @Part file: MultipartBody.Part
    ): Call<Result<Event.ChatMessageEvent, ApiError>>

}
