/*
 * Maps a features object to Features. subscription, video_call and hints come from optBoolean and
 * pass on without the ?: false fallback that SwitchableJsonAdapter applies.
 */
package adapters

import app.config.Features
import com.onesignal.q_2
import json.fields.JsonAdapter
import json.fields.JsonFieldReader
import types.TypeToken

class SubscriptionInfoAdapter(
    factory: q_2
) : JsonAdapter<Features>(factory, TypeToken(Features::class.java)) {
    override fun fromReader(reader: JsonFieldReader) =
        Features(
            subscription = reader.optBoolean("subscription"),
            videoCall = reader.optBoolean("video_call"),
            hints = reader.optBoolean("hints"),
        )
}
