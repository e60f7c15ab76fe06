package api

import core.model.error.ApiError
import app.result.Outcome
import app.result.Result
import datamodels.LoginResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * API v1 - auth
 */
interface AuthApi {

    /**
     * Log in with a login and password; the answer carries the user id and the session token.
     */
    @FormUrlEncoded
    @POST("v1/auth/login")
    fun login(
        @Field("device_token") deviceToken: String?,
        @Field("method") method: String,
        @Field("login") login: String,
        @Field("password") password: String,
        @Field("platform") platform: String
    ): Call<Result<LoginResponse, ApiError>>

    /**
     * Create an account and log in with it.
     */
    @FormUrlEncoded
    @POST("v1/auth/register")
    fun register(
        @Field("device_token") deviceToken: String?,
        @Field("method") method: String,
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("displayname") displayName: String,
        @Field("birthdate") birthdate: Int,
        @Field("platform") platform: String
    ): Call<Result<LoginResponse, ApiError>>

    /**
     * End the session of this token.
     */
    @FormUrlEncoded
    @POST("v1/auth/logout")
    fun logout(@Field("auth_token") token: String): Call<Outcome<Any?, ApiError>>

    /**
     * Set a new password with the code mailed by initpasswordreset; the answer logs the user in.
     */
    @FormUrlEncoded
    @POST("v1/auth/reset")
    fun resetPassword(
        @Field("device_token") deviceToken: String?,
        @Field("login") login: String,
        @Field("code") code: String,
        @Field("new_password") newPassword: String
    ): Call<Result<LoginResponse, ApiError>>

}
