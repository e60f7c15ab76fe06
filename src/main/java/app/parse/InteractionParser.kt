/*
 * Parses one like entry into a Like. The id is required and the user is read as a full User.
 * Direction and created time stay null when missing, and the new flag defaults to false.
 */
package app.parse

import app.events2.Direction
import app.events2.Like
import app.profile3.User
import com.onesignal.q_2
import json.fields.JsonAdapter
import json.fields.JsonFieldReader
import readers.readObject
import types.TypeToken

internal class InteractionParser(context: q_2) :
    JsonAdapter<Like>(context, TypeToken(Like::class.java)) {
    override fun parse(json: JsonFieldReader): Like {
        val id = json.requireString("id")
        val direction = json.optEnum("direction", Direction::class.java)
        val user = readObject(User::class.java, json, "user")
        val time = json.optMillis("created")
        val new = json.optBoolean("new") ?: false
        return Like(id, user, direction, time, new)
    }
}
