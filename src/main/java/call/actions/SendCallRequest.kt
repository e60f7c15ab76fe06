/*
 * Performs a login through the context's authApi and returns its LoginResponse. The channel comes
 * from the request params, the remaining arguments come from constructor fields, and the platform
 * is fixed to "android".
 */
package call.actions

import datamodels.LoginResponse

class SendCallRequest(
    val callService: ClientContext,
    val userId: String,
    val channelName: String,
    val deviceId: String,
    val token: String,
) : (RequestParams) -> LoginResponse {
    override fun invoke(it: RequestParams): LoginResponse {
        return callService.authApi.login(
            it.channel,
            userId,
            channelName,
            deviceId,
            "android",
            token,
        )
    }
}
