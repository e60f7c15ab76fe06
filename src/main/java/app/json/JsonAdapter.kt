package app.json

import com.google.gson.TypeAdapterFactory

/**
 * Supplies the adapters of the app's models to a [JsonParser]; the app's one is
 * app.gson.AuthAwareTypeAdapterFactory.
 */
typealias JsonAdapter = TypeAdapterFactory
