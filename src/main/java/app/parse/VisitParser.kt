/*
 * Builds a Visit, which is Favourite imported under another name, from a required id, a full User
 * and an optional created time.
 */
package app.parse

import app.events2.Favourite as Visit
import app.profile3.User
import com.onesignal.q_2
import json.fields.JsonAdapter
import json.fields.JsonFieldReader
import readers.readObject
import types.TypeToken

internal class VisitParser(context: q_2) : JsonAdapter<Visit>(context, TypeToken(Visit::class.java)) {
    override fun parse(json: JsonFieldReader): Visit {
        return Visit(
            json.requireString("id"),
            readObject(User::class.java, json, "user"),
            json.optMillis("created"))
    }
}
