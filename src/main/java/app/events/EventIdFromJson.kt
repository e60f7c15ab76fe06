package app.events

import json.fields.JsonFieldReader
import kotlin.jvm.internal.Lambda

// Reads "event_id" from the root object or its "data" object; warns when it is required but absent.
class EventIdFromJson(
	private val json: JsonFieldReader,
	private val required: Boolean
): Lambda<String?>(0), () -> String? {

	override fun invoke(): String? {
		// The root "event_id" wins; "data" is consulted only when the root lacks it, and the
		// warning fires only if both are absent.
		var eventId = json.optString("event_id")
		if (eventId == null) {
			val dataField = json.optNestedReader("data")
			eventId = dataField?.optString("event_id")
			if (required && eventId == null) {
				json.warnMissingField("event_id")
			}
		}
		return eventId
	}

}
