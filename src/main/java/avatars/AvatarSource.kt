package avatars

import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * An avatar as the server sends it. A URL string reads as a [UrlAvatar]; any other form (an
 * image object) reads as null, for the caller to read it as an image instead.
 */
@JsonAdapter(AvatarSource.Adapter::class)
interface AvatarSource {

    class Adapter : TypeAdapter<AvatarSource>() {

        override fun read(reader: JsonReader): AvatarSource? =
            if (reader.peek() == JsonToken.STRING) {
                // Only a JSON string becomes a URL avatar. Any other token, an image object
                // included, reads as null.
                UrlAvatar(reader.nextString())
            } else {
                // The value has to be consumed even though it is dropped. Otherwise the reader
                // stays inside it and the next field fails to parse.
                reader.skipValue()
                null
            }

        override fun write(out: JsonWriter, value: AvatarSource?) {
            // Anything but a URL avatar, null included, is written as JSON null. So a non-URL
            // avatar comes back as null after a write and read.
            when (value) {
                is UrlAvatar -> out.value(value.url())
                else -> out.nullValue()
            }
        }
    }
}
