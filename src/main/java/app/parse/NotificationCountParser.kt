/*
 * Reads the counts of new notifications, chats, likes and private album access into NewEvents. Any
 * missing count becomes 0, and the private album count comes from the key private.
 */
package app.parse

import app.events2.NewEvents
import com.onesignal.q_2
import json.fields.JsonAdapter
import json.fields.JsonFieldReader
import types.TypeToken

internal class NotificationCountParser(context: q_2) : JsonAdapter<NewEvents>(context, TypeToken(NewEvents::class.java)) {
    override fun parse(json: JsonFieldReader): NewEvents {
        val notification = json.optInt("notification") ?: 0
        val chat = json.optInt("chat") ?: 0
        val like = json.optInt("like") ?: 0
        val privateAlbumAccess = json.optInt("private") ?: 0

        return NewEvents(notification, chat, like, privateAlbumAccess)
    }
}
