/*
 * Turns one call record from JSON into a CallSession. The id and state are required, and the owner
 * and participants are read as SimpleUser objects. Grouping, type, timing and agora data are
 * optional: missing ones become false, Video or null.
 */
package app.parse

import call.model.CallSession
import app.profile3.SimpleUser
import com.onesignal.q_2
import json.fields.JsonAdapter
import json.fields.JsonFieldReader
import readers.readObject
import types.TypeToken

internal class CallParser(context: q_2) : JsonAdapter<CallSession>(context, TypeToken(CallSession::class.java)) {
    override fun parse(json: JsonFieldReader): CallSession {
        val id = json.requireString("id")
        val owner = readObject(SimpleUser::class.java, json, "owner")
        val peerList = json.getList("participants", SimpleUser::class.java)
        val isGroup = json.optBoolean("is_group") ?: false
        val type = json.optEnum("type", CallSession.CallType::class.java) ?: CallSession.CallType.Video
        val state = json.requireEnum("state", CallSession.CallState::class.java)
        // Each time value is null when the whole time object is absent, as well as when its own
        // key is missing.
        val time = json.optNestedReader("time")
        val timeCall = time?.optMillis("call")
        val timeStart = time?.optMillis("start")
        val timeEnd = time?.optMillis("end")
        val agora = json.optNestedReader("agora")
        val channel = agora?.optString("channel")
        val token = agora?.optString("token")
        // An Agora value exists whenever an agora object is present, even if channel and token are
        // both missing; only an absent agora object gives null.
        val agoraTokens = agora?.run { CallSession.Agora(channel, token) }
        return CallSession(id, owner, peerList, isGroup, type, state, timeCall, timeStart, timeEnd, agoraTokens)
    }
}
