/*
 * Turns a JSON object read through JsonFieldReader into a Destination, requiring only "id" and
 * reading every other field as optional, so a missing city, coordinate, date or comment becomes
 * null.
 */
package app.destination.json

import app.destination.model.Destination
import app.model.ModeratedText
import com.onesignal.q_2
import json.fields.JsonAdapter
import json.fields.JsonFieldReader
import types.TypeToken

class DestinationParser(context: q_2) : JsonAdapter<Destination>(
    context = context,
    type = TypeToken(Destination::class.java)
) {
    /**
     * Dates are read with optDays into Int fields, and the comment is read as a nested
     * ModeratedText object.
     */
    override fun fromReader(json: JsonFieldReader): Destination {
        return Destination(
            id = json.requireString("id"),
            cityId = json.optString("city_id"),
            cityName = json.optString("city_name"),
            cityPhoto = json.optString("city_img"),
            latitude = json.optDouble("latitude"),
            longitude = json.optDouble("longitude"),
            startDate = json.optDays("start_date"),
            endDate = json.optDays("end_date"),
            // A comment without text is treated as absent
            comment = json.optObject("comment", TypeToken(ModeratedText::class.java))
                ?.takeUnless { it.value == null }
        )
    }
}
