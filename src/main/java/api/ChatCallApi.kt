package api

import call.model.CallSession
import core.model.error.ApiError
import app.result.Outcome
import app.result.Result
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * API v1 - call
 */
interface ChatCallApi {

    /**
     * Join a call.
     */
    @FormUrlEncoded
    @POST("v1/chat/join_call")
    fun joinCall(
        @Field("auth_token") token: String,
        @Field("call_id") call: String
    ): Call<Result<CallSession, ApiError>>

    /**
     * Get info about a call.
     */
    @FormUrlEncoded
    @POST("v1/chat/get_call_info")
    fun getCallInfo(
        @Field("auth_token") token: String,
        @Field("call_id") call: String
    ): Call<Result<CallSession, ApiError>>

    /**
     * Report that the user left a call, with the reason.
     */
    @FormUrlEncoded
    @POST("v1/chat/leave_call")
    fun leaveCall(
        @Field("auth_token") token: String,
        @Field("call_id") call: String,
        @Field("reason") reason: String
    ): Call<Outcome<Any?, ApiError>>

    /**
     * Start a call of the given type with a user.
     */
    @FormUrlEncoded
    @POST("v1/chat/start_call")
    fun startCall(
        @Field("auth_token") token: String,
        @Field("user_id") user: Int?,
        @Field("call_type") type: String
    ): Call<Result<CallSession, ApiError>>

    /**
     * Report that callee's device started ringing.
     */
    @FormUrlEncoded
    @POST("v1/chat/report_ringing")
    fun reportRinging(
        @Field("auth_token") token: String,
        @Field("call_id") call: String
    ): Call<Outcome<Any?, ApiError>>

}
