/*
 * Turns the collected adapters into one Gson-backed JsonParser.
 */
package app.json

import com.google.gson.GsonBuilder

/**
 * Collects adapters and builds a [JsonParser] that reads with them, the first added winning.
 */
class JsonBuilder {

    val adapters: MutableList<JsonAdapter> = ArrayList()

    fun build(): JsonParser =
        JsonParser(
            GsonBuilder().apply {
                // Gson gives precedence to the factory registered last, so registering in reverse
                // lets earlier adapters win.
                adapters.asReversed().forEach { registerTypeAdapterFactory(it) }
            }.create()
        )
}
