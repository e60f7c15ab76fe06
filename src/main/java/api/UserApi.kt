package api

import core.model.error.ApiError
import app.profile3.SimpleUser
import app.profile3.User
import app.result.Outcome
import app.result.Result
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import subscription.Subscription

/**
 * API v1 - user
 */
interface UserApi {

    /**
     * Delete the current account sending the password for confirm
     */
    @FormUrlEncoded
    @POST("v1/user/delete")
    fun deleteUser(
        @Field("auth_token") token: String,
        @Field("password") password: String
    ): Call<Outcome<Any?, ApiError>>

    /**
     * Set your own username.
     */
    @FormUrlEncoded
    @POST("v1/user/set_username")
    fun setUsername(
        @Field("auth_token") token: String,
        @Field("username") username: String
    ): Call<Outcome<Any?, ApiError>>

    /**
     * Confirm an email with a verification code.
     */
    @FormUrlEncoded
    @POST("v1/user/confirm_email")
    fun confirmEmail(
        @Field("device_token") deviceToken: String,
        @Field("email") email: String,
        @Field("verification_code") verificationCode: String,
        @Field("hash_code") hashCode: String
    ): Call<Outcome<Any?, ApiError>>

    /**
     * Update the email, confirmed by the password.
     */
    @FormUrlEncoded
    @POST("v1/user/update_email")
    fun updateEmail(
        @Field("auth_token") token: String,
        @Field("email") email: String,
        @Field("password") password: String
    ): Call<Outcome<Any?, ApiError>>

    /**
     * Initiate password reset.
     */
    @FormUrlEncoded
    @POST("v1/user/initpasswordreset")
    fun initPasswordReset(
        @Field("device_token") deviceToken: String,
        @Field("login") login: String
    ): Call<Outcome<Any?, ApiError>>

    /**
     * Verify a subscription purchase.
     */
    @FormUrlEncoded
    @POST("v1/user/verify_subscription")
    fun verifySubscription(
        @Field("auth_token") token: String,
        @Field("platform") platform: String,
        @Field("product_id") product: String,
        @Field("purchase_token") purchaseToken: String
    ): Call<Result<Subscription, ApiError>>

    /**
     * Send a verification code to the user's e-mail.
     */
    @FormUrlEncoded
    @POST("v1/user/send_email_code")
    fun sendEmailCode(@Field("auth_token") token: String): Call<Outcome<Any?, ApiError>>

    /**
     * Confirm the current user's email with a verification code.
     */
    @FormUrlEncoded
    @POST("v1/user/confirm_email")
    fun confirmEmailWithHash(
        @Field("auth_token") token: String,
        @Field("verification_code") verificationCode: String,
        @Field("hash_code") hashCode: String
    ): Call<Outcome<Any?, ApiError>>

    /**
     * Update the password.
     */
    @FormUrlEncoded
    @POST("v1/user/update_password")
    fun updatePassword(
        @Field("auth_token") token: String,
        @Field("password") password: String,
        @Field("new_password") newPassword: String
    ): Call<Outcome<Any?, ApiError>>

    /**
     * Update the user's stream and push notification settings.
     */
    @FormUrlEncoded
    @POST("v1/settings/update_setting_data")
    fun updateSettings(
        @Field("auth_token") token: String,
        @Field("in_app_stream") inAppStream: Boolean?,
        @Field("stream_new_message") streamNewMessage: Boolean?,
        @Field("stream_new_request") streamNewRequest: Boolean?,
        @Field("stream_new_like") streamNewLike: Boolean?,
        @Field("stream_new_visitor") streamNewVisitor: Boolean?,
        @Field("push_notifications") pushNotifications: Boolean?,
        @Field("push_new_message") pushNewMessage: Boolean?,
        @Field("push_new_request") pushNewRequest: Boolean?,
        @Field("push_new_like") pushNewLike: Boolean?,
        @Field("push_new_visitor") pushNewVisitor: Boolean?
    ): Call<Result<User, ApiError>>

    /**
     * Fetch one user by id.
     */
    @FormUrlEncoded
    @POST("v1/users/get")
    fun getUser(
        @Field("auth_token") token: String,
        @Field("user_id") userId: Int
    ): Call<Result<User, ApiError>>

    /**
     * Fetch one user by username.
     */
    @FormUrlEncoded
    @POST("v1/users/get")
    fun getUserByName(
        @Field("auth_token") token: String,
        @Field("username") username: String
    ): Call<Result<User, ApiError>>

    /**
     * Search users with the filter fields, one page (from 1) at a time.
     */
    @FormUrlEncoded
    @POST("v1/users/search")
    fun searchUsers(
        @Field("auth_token") token: String,
        @FieldMap filters: Map<String, String>,
        @Field("page") page: Int?
    ): Call<Result<List<User>, ApiError>>

    /**
     * Register the push notification id of this device for the current user.
     */
    @FormUrlEncoded
    @POST("v1/push/id")
    fun setPushId(
        @Field("auth_token") token: String,
        @Field("push_id") pushId: String
    ): Call<Outcome<Any?, ApiError>>

    /**
     * Set who sees the user online: online, date, now or invisible.
     */
    @FormUrlEncoded
    @POST("v1/profile/online_mode")
    fun setOnlineMode(
        @Field("auth_token") token: String,
        @Field("mode") mode: String
    ): Call<Result<User, ApiError>>

    /**
     * Change one field of the user's own profile, such as height or weight.
     */
    @FormUrlEncoded
    @POST("v1/profile/update")
    fun updateProfile(
        @Field("auth_token") token: String,
        @Field("name") name: String,
        @Field("value") value: String
    ): Call<Result<User, ApiError>>

    /**
     * Change one account setting.
     */
    @FormUrlEncoded
    @POST("v1/settings/update_setting")
    fun updateSetting(
        @Field("auth_token") token: String,
        @Field("name") name: String,
        @Field("value") value: String
    ): Call<Result<User, ApiError>>

    /**
     * Report a finished app session: its start (epoch seconds) and its length in seconds.
     */
    @FormUrlEncoded
    @POST("v1/session/log")
    fun logSession(
        @Field("auth_token") token: String,
        @Field("start") start: Int,
        @Field("duration") duration: Int
    ): Call<Outcome<Any?, ApiError>>

    /**
     * Receive a list of the users online now.
     */
    @FormUrlEncoded
    @POST("v1/users/online")
    fun getOnlineUsers(
        @Field("auth_token") token: String,
        @Field("page") page: Int?
    ): Call<Result<List<SimpleUser>, ApiError>>

}
