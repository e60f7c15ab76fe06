package api

import core.model.error.ApiError
import app.config.ClientConfig
import app.config.SessionConfig
import app.model.Choice
import app.result.Result
import datamodels.LandingData
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * API v1 - config
 */
interface ConfigApi {

    /**
     * The client configuration: image limits, socket address, app versions, policies, features.
     */
    @FormUrlEncoded
    @POST("v1/config/client")
    fun clientConfig(@Field("device_token") deviceToken: String?): Call<Result<ClientConfig, ApiError>>

    /**
     * The configuration of the signed-in session.
     */
    @FormUrlEncoded
    @POST("v1/config/session")
    fun sessionConfig(@Field("auth_token") token: String?): Call<Result<SessionConfig, ApiError>>

    /**
     * The landing screen's background and slogans.
     */
    @FormUrlEncoded
    @POST("v1/config/landing")
    fun landing(@Field("device_token") deviceToken: String?): Call<Result<LandingData, ApiError>>

    /**
     * Every selectable profile value, each naming the field it belongs to.
     */
    @FormUrlEncoded
    @POST("v1/config/choices")
    fun choices(@Field("lang") lang: String): Call<Result<List<Choice>, ApiError>>

}
