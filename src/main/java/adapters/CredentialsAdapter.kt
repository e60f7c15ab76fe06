/*
 * Maps a login response object to LoginResponse: id and auth_token go through the require readers,
 * while email and username use the optional ones.
 */
package adapters

import com.onesignal.q_2
import datamodels.LoginResponse
import json.fields.JsonAdapter
import json.fields.JsonFieldReader
import types.TypeToken

class CredentialsAdapter(
    factory: q_2
) : JsonAdapter<LoginResponse>(factory, TypeToken(LoginResponse::class.java)) {
    override fun fromReader(reader: JsonFieldReader) =
        LoginResponse(
            userId = reader.requireInt("id"),
            sessionToken = reader.requireString("auth_token"),
            email = reader.optString("email"),
            username = reader.optString("username"),
        )
}
