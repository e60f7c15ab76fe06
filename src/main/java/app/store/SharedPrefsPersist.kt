/*
 * Persists one value as Gson JSON in the app's default-named shared preferences file, under a key
 * that defaults to the type token's text. Wrapping the value in Box keeps a stored null apart from
 * nothing stored: load returns null only when the key is absent or unreadable.
 */
package app.store

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import app.logging.Logger

@Suppress("unused")
class SharedPrefsPersist<T>(
    context: Context,
    private val dataType: TypeToken<T>,
    private val logger: Logger,
    private val uniquePrefsKey: String = dataType.toString(),
): Persist<T> {

    private val prefs: SharedPreferences = context.getSharedPreferences(
        "${context.packageName}_preferences",
        Context.MODE_PRIVATE,
    )

    override fun load(): Box<T>?
    {
        return prefs
            .getString(uniquePrefsKey, null)
            ?.let { json ->
                try {
                    // Passing Box<T> as a parameterized type lets Gson build T rather than generic
                    // maps.
                    Gson().fromJson<Box<T>?>(
                        json,
                        TypeToken.getParameterized(Box::class.java, dataType.type).type,
                    )
                } catch (e: JsonSyntaxException) {
                    logger.warn("Invalid stored JSON data: $json")
                    // Bad data is removed, so later loads return null without warning again.
                    save(null)
                    null
                }
            }
    }

    override fun save(value: Box<T>?)
    {
        prefs.edit().apply {
            val json = value?.let { data ->
                Gson().toJson(
                    data, Box::class.java,
                )
            }
            // A null box removes the key instead of storing anything.
            if (json != null) {
                putString(uniquePrefsKey, json)
            } else {
                remove(uniquePrefsKey)
            }
        }.apply()
    }
}
