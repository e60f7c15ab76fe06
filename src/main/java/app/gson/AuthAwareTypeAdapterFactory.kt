/*
 * Supplies Gson with custom adapters chosen by raw class. Result and Outcome wrappers get a
 * response parser for their first type argument, with the resolver turning error text into an
 * ApiError; Result also passes each JSON tree through relocateAuthToken. The other listed classes
 * map to fixed parsers, several of which share a parser class and differ only by an integer
 * argument. Any other class whose name starts with app.model throws, and all remaining types
 * return null so Gson falls back to its own handling.
 */
package app.gson

import adapters.CredentialsAdapter
import adapters.SubscriptionInfoAdapter
import adapters.SwitchableJsonAdapter
import app.config.ClientConfig
import app.config.Features
import app.config.SessionConfig
import app.destination.json.DestinationParser
import app.destination.model.City
import app.destination.model.Destination
import app.destination.model.Location
import core.model.error.ApiError
import app.events.EventParser
import app.events2.AlbumAccess
import app.events2.ChatSummary
import app.events2.Event
import app.events2.Favourite
import app.events2.Like
import app.events2.NewEvents
import app.events2.ProfileVisit
import app.json.ConfigJsonParser
import app.json.PolymorphicJsonParser
import app.json2.ItemJsonAdapter
import app.logging.Logger
import app.media.Album
import app.media.Image
import app.model.Choice
import app.model.ModeratedText
import app.parse.CallParser
import app.parse.ChatMessageParser
import app.parse.ChatRoomOrUserParser
import app.parse.InteractionParser
import app.parse.NotificationCountParser
import app.parse.VisitParser
import app.profile3.SimpleUser
import app.profile3.User
import app.result.Outcome
import app.result.Result
import app.switchable.SwitchableJsonParser
import apiresponse.ApiResponseParser
import apiresponse.ApiResponseParserWithDefaults
import call.model.CallSession
import com.google.gson.JsonParseException as w_2
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.onesignal.q_2
import datamodels.LandingData
import datamodels.LoginResponse
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import subscription.Subscription

/**
 * resolver maps a possibly null error string to an ApiError. logger and lenient are only passed on
 * to the reader built in create.
 */
class AuthAwareTypeAdapterFactory(
    private val resolver: Function1<String?, ApiError>,
    private val logger: Logger,
    private val lenient: Boolean
) : TypeAdapterFactory {
    @Suppress("UNCHECKED_CAST")
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val rawType = type.rawType
        // A non-parameterized type yields an empty array, which checkTypeArguments then rejects
        // for Result and Outcome.
        val parameters = ((type.type as? ParameterizedType)?.actualTypeArguments ?: arrayOf())
        // A new reader is built on every create call, even for types this factory ends up not
        // handling.
        val reader = q_2(gson, this, logger, lenient)
        val adapter: Any? = when {
            rawType == Result::class.java -> {
                // Exactly two arguments are required, the second being ApiError. For example,
                // Result<User, ApiError> parses data as User, while Result<User, String> throws.
                parameters.checkTypeArguments(Result::class.java)

                ApiResponseParserWithDefaults(
                    reader,
                    TypeToken.get(parameters[0]),
                    resolver,
                    ::relocateAuthToken,
                )
            }

            rawType == Outcome::class.java -> {
                parameters.checkTypeArguments(Outcome::class.java)

                ApiResponseParser(
                    reader,
                    TypeToken.get(parameters[0]),
                    resolver,
                )
            }

            // Parser classes such as PolymorphicJsonParser are reused across several models and
            // told apart only by the integer passed with the reader.
            rawType == Album::class.java -> PolymorphicJsonParser(reader, 1)
            rawType == AlbumAccess::class.java -> PolymorphicJsonParser(reader, 0)
            rawType == City::class.java -> PolymorphicJsonParser(reader, 3)
            rawType == Event.ChatMessageEvent::class.java -> ChatMessageParser(reader)
            rawType == ChatSummary::class.java -> ChatRoomOrUserParser(reader, 0)
            rawType == ClientConfig::class.java -> ConfigJsonParser(reader, 1)
            rawType == Destination::class.java -> DestinationParser(reader)
            rawType == Favourite::class.java -> VisitParser(reader)
            rawType == Features::class.java -> SubscriptionInfoAdapter(reader)
            rawType == Event::class.java -> EventParser(reader)
            rawType == LandingData::class.java -> PolymorphicJsonParser(reader, 5)
            rawType == Like::class.java -> InteractionParser(reader)
            rawType == CallSession::class.java -> CallParser(reader)
            rawType == Location::class.java -> PolymorphicJsonParser(reader, 4)
            rawType == LoginResponse::class.java -> CredentialsAdapter(reader)
            rawType == Image::class.java -> ConfigJsonParser(reader, 0)
            rawType == ModeratedText::class.java -> SwitchableJsonParser(reader, 1)
            rawType == NewEvents::class.java -> NotificationCountParser(reader)
            rawType == Choice::class.java -> ItemJsonAdapter(reader)
            rawType == ProfileVisit::class.java -> PolymorphicJsonParser(reader, 2)
            rawType == SessionConfig::class.java -> SwitchableJsonAdapter(reader, 0)
            rawType == SimpleUser::class.java -> SwitchableJsonAdapter(reader, 1)
            rawType == Subscription::class.java -> SwitchableJsonParser(reader, 0)
            rawType == User::class.java -> ChatRoomOrUserParser(reader, 1)
            // This check runs only after every explicit match, so listed app.model classes such as
            // Choice and ModeratedText still get adapters. Any other class with that name prefix
            // throws instead of getting a Gson default adapter.
            type.rawType.name.startsWith("app.model") -> {
                val unhandled = "Unhandled JSON type: $type"
                throw RuntimeException(unhandled)
            }

            else -> null
        }
        // Returning null tells Gson this factory does not handle the type, so other factories or
        // built-in adapters are tried.
        return adapter as TypeAdapter<T>?
    }

    /**
     * The error message lists every argument as formatted by TypeNameMapper, for example when a
     * wrapper has one argument or a non-ApiError second one.
     */
    fun Array<Type>.checkTypeArguments(c: Class<*>) {
        if (size != 2 || get(1) != ApiError::class.java) {
            throw w_2(
                "Invalid type arguments of ${c.simpleName}: " +
                        joinToString(transform = TypeNameMapper::invoke)
            )
        }
    }

    // Moves a top-level "auth_token" into the "data" object, when one is present.
    private fun relocateAuthToken(json: JsonElement): JsonElement {
        // For example, {"auth_token":"t","data":{"id":1}} becomes
        // {"data":{"id":1,"auth_token":"t"}}. The token is removed even when there is no data key,
        // in which case it is simply dropped.
        if (json is JsonObject && json.has("auth_token")) {
            val token = json.remove("auth_token")
            if (json.has("data")) {
                // A data value that is not an object, such as JSON null or a string, is replaced
                // by a new object holding only the token.
                val data = json.get("data") as? JsonObject ?: JsonObject()
                data.add("auth_token", token)
                // Re-adding matters only for a newly created object; for an existing one it stores
                // the same instance again.
                json.add("data", data)
            }
        }
        return json
    }
}
