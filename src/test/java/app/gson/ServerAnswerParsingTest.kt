/*
 * Feeds raw server JSON through a Gson that carries the app's AuthAwareTypeAdapterFactory and
 * checks the Result objects it builds. The tests cover typed notification events, moving a
 * top-level auth token into the login data, an absent list becoming empty, and an error string
 * becoming an ApiError.
 */
package app.gson

import app.apierrors.ApiErrorMapper
import app.events2.Event
import app.logging.NoOpLoggerFactory
import app.result.Result
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import core.model.error.ApiError
import datamodels.LoginResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ServerAnswerParsingTest {

    /**
     * ApiErrorMapper needs an Android application, which RuntimeEnvironment supplies; that is why
     * this plain parsing test runs under Robolectric.
     */
    private val logger = NoOpLoggerFactory().getLogger(ServerAnswerParsingTest::class.java, null)
    private val gson = GsonBuilder().registerTypeAdapterFactory(
        AuthAwareTypeAdapterFactory(ApiErrorMapper(RuntimeEnvironment.getApplication(), logger), logger, false)
    ).create()

    /**
     * The anonymous TypeToken subclass keeps the full reified generic type, such as
     * Result<List<Event>, ApiError>, which a class literal would lose to erasure.
     */
    private inline fun <reified T> parse(json: String): T = gson.fromJson(json, object : TypeToken<T>() {}.type)

    @Test
    fun notificationEventsBecomeTheAppsEvents() {
        // The third object has a type the other asserts don't cover, yet the size check below
        // expects three elements, so it still yields an entry instead of being dropped.
        val answer = parse<Result<List<Event>, ApiError>>(
            """{"success":true,"data":[
              {"id":"e1","type":"new_like","new":true,"created":1700000000000,"event_id":"r1","data":{"user":{"id":3,"username":"bob"}}},
              {"id":"e2","type":"new_chat","created":1700000000001,"data":{"id":"m2","type":"text","text":"yo","user":{"id":3,"username":"bob"}}},
              {"id":"e3","type":"something_new"}]}"""
        )
        val events = answer.data!!
        val like = events[0] as Event.LikeEvent
        assertEquals(3, like.user.userId)
        assertTrue(like.new)
        val chat = events[1] as Event.ChatMessageEvent
        assertEquals(Event.ChatMessageEvent.MessageContent.TextContent("yo"), chat.content)
        assertEquals(3, events.size)
    }

    @Test
    fun aTopLevelAuthTokenMovesIntoTheLoginAndMissingListsAreEmpty() {
        // The token sits beside data, not inside it, yet the expected LoginResponse holds both id
        // 5 from data and the token "T".
        val login = parse<Result<LoginResponse, ApiError>>("""{"success":true,"auth_token":"T","data":{"id":5}}""")
        assertEquals(LoginResponse(5, "T", null, null), login.data)
        // With no data key at all, the list comes back empty, not null.
        val empty = parse<Result<List<Event>, ApiError>>("""{"success":true}""")
        assertEquals(emptyList<Event>(), empty.data)
        val failed = parse<Result<List<Event>, ApiError>>("""{"success":false,"error":"spam"}""")
        assertTrue(failed.error is ApiError.Spam)
    }
}
