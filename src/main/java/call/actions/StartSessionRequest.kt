/*
 * Registers an account through the context's authApi and returns the resulting LoginResponse. The
 * channel comes from the request params, and everything else comes from constructor fields.
 */
package call.actions

import datamodels.LoginResponse

class StartSessionRequest(
    val callService: ClientContext,
    val userId: String,
    val email: String,
    val name: String,
    val channelName: String,
    val token: String,
    val deviceId: String,
    val expiryDays: Int,
    val pushToken: String
) : (RequestParams) -> LoginResponse {
    override fun invoke(it: RequestParams): LoginResponse {
        // Email is sent only when userId equals "email". The expiry is converted from days to
        // seconds, so 7 becomes 604800. ignoreOwnEvents is true only when rememberMe is set, and
        // null otherwise.
        return callService.authApi.register(
            it.channel,
            userId,
            email.takeIf { userId == "email" },
            name,
            channelName,
            token,
            deviceId,
            expiryDays * 86400,
            pushToken,
            platform = "android",
            ignoreOwnEvents = true.takeIf { callService.rememberMe },
        )
    }
}
