/*
 * After a login, replaces the stored session through sessionHandle.updateValue with a
 * BuildUserProfile built from this response and the constructor fields.
 */
package call.actions

import datamodels.LoginResponse

class SendProfileResponse(
    val callService: ClientContext,
    val userId: String,
    val channelName: String,
    val token: String,
) : (LoginResponse) -> Unit {
    override fun invoke(it: LoginResponse) {
        callService.sessionHandle.updateValue(
            BuildUserProfile(userId, channelName, token, it)
        )
    }
}
