/*
 * After a login, replaces the stored session through sessionHandle.updateValue with a
 * BuildCallerProfile built from this response and the constructor fields.
 */
package call.actions

import datamodels.LoginResponse

class SendCallerResponse(
    val callService: ClientContext,
    val userId: String,
    val channelName: String,
    val token: String,
) : (LoginResponse) -> Unit {
    override fun invoke(it: LoginResponse) {
        callService.sessionHandle.updateValue(
            BuildCallerProfile(userId, channelName, token, it)
        )
    }
}
