package api

import core.model.error.ApiError
import app.events2.ChatSummary
import app.events2.Event
import app.result.Outcome
import app.result.Result
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * API v1 - chat
 */
interface ChatApi {

    /**
     * This is called to send instant chat text message.
     */
    @FormUrlEncoded
    @POST("v1/androidchat/send_text")
    fun sendText(
        @Field("auth_token") token: String,
        @Field("user_id") user: Int?,
        @Field("text") text: String,
        @Field("reply_to") reply: String,
        @Field("edit") edit: String
    ): Call<Result<Event.ChatMessageEvent, ApiError>>

    /**
     * List user's chats.
     */
    @FormUrlEncoded
    @POST("v1/androidchat/list")
    fun listMessages(
        @Field("auth_token") token: String,
        @Field("page") page: Int?
    ): Call<Result<List<ChatSummary>, ApiError>>

    /**
     * This is called to remove instant chat text message.
     */
    @FormUrlEncoded
    @POST("v1/chat/remove_message")
    fun removeMessage(
        @Field("auth_token") token: String,
        @Field("message_id") message: String
    ): Call<Outcome<Any?, ApiError>>

    /**
     * This is called to delete instant chat history.
     */
    @FormUrlEncoded
    @POST("v1/chat/delete_history")
    fun deleteHistory(
        @Field("auth_token") token: String,
        @Field("user_id") user: Int?
    ): Call<Outcome<Any?, ApiError>>

    /**
     * This is called to report the typing status.
     */
    @FormUrlEncoded
    @POST("v1/chat/report_typing")
    fun reportTyping(
        @Field("auth_token") token: String,
        @Field("user_id") user: Int?,
        @Field("typing") typing: Boolean?
    ): Call<Outcome<Any?, ApiError>>

    /**
     * This is called to fetch instant chat history.
     */
    @FormUrlEncoded
    @POST("v1/androidchat/history")
    fun getHistory(
        @Field("auth_token") token: String,
        @Field("user_id") user: Int?,
        @Field("page_before") toPage: Long?
    ): Call<Result<List<Event.ChatMessageEvent>, ApiError>>

}
