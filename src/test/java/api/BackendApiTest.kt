/*
 * Builds one RetrofitClient against the loopback backend that WithBackend provides, and registers
 * two accounts through AuthApi. It then calls the user, social and chat APIs with the first
 * account's session token, while a SocketClient holds the second account's session. The socket's
 * JSON events are collected in a list that the test thread polls with waitFor. The socket must be
 * connected, and the server must report it, before the like and the message are sent. Only then
 * can their events reach it.
 */
package api

import app.apierrors.ApiErrorMapper
import app.call2.RetrofitClient
import app.events2.Event
import app.gson.AuthAwareTypeAdapterFactory
import app.logging.NoOpLoggerFactory
import app.observable.ObservableValue
import app.socket.SessionParams
import app.socket.SocketClient
import datamodels.LoginResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import scheduler.DefaultSchedulers
import start.WithBackend
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's Retrofit interfaces and realtime client against the backend replacement on loopback:
 * two users sign up and log in, one fetches the other's profile, likes them and writes to them,
 * and the other's socket receives the notifications.
 */
@RunWith(RobolectricTestRunner::class)
class BackendApiTest : WithBackend() {

    private val logger = NoOpLoggerFactory().getLogger(BackendApiTest::class.java, null)
    /**
     * Every API in the test is created from this one client. So all of them target backend.baseUrl
     * and parse replies through the same AuthAwareTypeAdapterFactory, built on the Robolectric
     * application and the shared no-op logger.
     */
    private val client = RetrofitClient<Unit>(
        backend.baseUrl, { }, AuthAwareTypeAdapterFactory(ApiErrorMapper(RuntimeEnvironment.getApplication(), logger), logger, false),
        null, null, logger, false
    )
    private val auth = client.createApi(AuthApi::class.java, false)

    /**
     * Retrofit's body() is null for a non-success HTTP reply, so the !! fails such a call before
     * the isSuccess assertion can run.
     */
    private fun register(email: String, name: String): LoginResponse {
        // The device id is derived from the name, for example "device-Alice". The later login call
        // must repeat that same device id.
        val answer = auth.register("device-$name", "email", email, "secret123", name, 9000, "android").execute().body()!!
        assertTrue(answer.isSuccess)
        return answer.data!!
    }

    @Test
    fun twoUsersMeetLikeAndChatWithTheSocketTellingTheOther() {
        val alice = register("alice@example.com", "Alice")
        val bob = register("bob@example.com", "Bob")

        // This logs in again with the same device id, email and password that register used. The
        // userId returned must equal the one from registration.
        val login = auth.login("device-Alice", "email", "alice@example.com", "secret123", "android").execute().body()!!
        assertEquals(alice.userId, login.data!!.userId)
        val token = login.data!!.sessionToken

        // Socket callbacks add to this list while waitFor reads it from the test thread, so it
        // must be a thread-safe list.
        val received = CopyOnWriteArrayList<JSONObject>()
        // The second account's device id and session token seed the socket's session. The callback
        // given here calls done(true) right away.
        val socket = SocketClient(
            ObservableValue<SessionParams?>(SessionParams("device-Bob", bob.sessionToken)),
            { done -> done(true) }, DefaultSchedulers().cacheScheduler, logger
        )
        socket.subscribe { received.add(it) }
        socket.connect(backend.socketUrl)
        waitFor { backend.state.isConnected(bob.userId) }

        val users = client.createApi(UserApi::class.java, false)
        val profile = users.getUser(token, bob.userId).execute().body()!!.data!!
        assertEquals(bob.username, profile.profile.username)

        val like = client.createApi(SocialApi::class.java, false).likeUser(token, bob.userId).execute().body()!!
        assertTrue(like.isSuccess)
        val sent = client.createApi(ChatApi::class.java, false).sendText(token, bob.userId, "Hello Bob", "", "").execute().body()!!
        assertEquals(Event.ChatMessageEvent.MessageContent.TextContent("Hello Bob"), sent.data!!.content)

        // This only checks that both event types have arrived. It does not check their order or
        // how many copies came.
        waitFor { received.map { it.getString("type") }.containsAll(listOf("new_like", "new_chat")) }
        val chat = received.first { it.getString("type") == "new_chat" }
        assertEquals("Hello Bob", chat.getJSONObject("data").getString("text"))
    }

    /**
     * Polls every 50 ms for up to 60 seconds. When time runs out, check throws
     * IllegalStateException("timed out").
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(50)
        }
    }
}
