/*
 * Builds a Choice from a JSON field reader. It takes key, type, name and url through requireString
 * and takes selected through optBoolean, and it is typed to Choice by its type token.
 */
package app.json2

import app.model.Choice
import com.onesignal.q_2
import types.TypeToken
import json.fields.JsonAdapter
import json.fields.JsonFieldReader

class ItemJsonAdapter(context: q_2) :
    JsonAdapter<Choice>(context, TypeToken(Choice::class.java)) {

    override fun fromReader(json: JsonFieldReader): Choice =
        Choice(
            key = json.requireString("key"),
            type = json.requireString("type"),
            name = json.requireString("name"),
            url = json.requireString("url"),
            selected = json.optBoolean("selected")
        )
}
