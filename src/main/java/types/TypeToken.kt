package types

/**
 * The app's type tokens are Gson's own, so a token built here can be handed to Gson and a token
 * from Gson (for example one read from a TypeAdapterFactory) to the app's readers.
 */
typealias TypeToken<T> = com.google.gson.reflect.TypeToken<T>

/**
 * Token of a plain class, e.g. `TypeToken(User::class.java)`.
 */
fun <T> TypeToken(type: Class<T>): TypeToken<T> = com.google.gson.reflect.TypeToken.get(type)
