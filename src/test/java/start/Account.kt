package start

import backend.BackendServer
import backend.UserRecord
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO

/**
 * A user of the backend replacement who signs up through its HTTP API and acts there as another
 * phone would: an adult, with an avatar unless [avatar] is false (so a sign-in goes straight to
 * the main screen).
 */
class Account(val server: BackendServer, val name: String, avatar: Boolean = true) {
    /**
     * The shared counter makes each email unique, so accounts with the same name can sign up on
     * one server.
     */
    val email = "${name.lowercase()}${count.incrementAndGet()}@example.com"
    val id: Int
    val token: String
    val username: String

    init {
        // The answer's data is the new session, holding id, auth_token and username.
        val login = post(
            server, "v1/auth/register", "device_token" to "device-$name", "method" to "email", "email" to email,
            "password" to PASSWORD, "displayname" to name, "birthdate" to 9000, "platform" to "android"
        ) as JSONObject
        id = login.getInt("id")
        token = login.getString("auth_token")
        username = login.getString("username")
        if (avatar) uploadAvatar()
    }

    /** This user's record on the server. */
    val record: UserRecord get() = synchronized(server.state.lock) { server.state.users.getValue(id) }

    /** Posts [fields] with this user's session to [path]; returns the answer's data (failing on an error answer). */
    fun call(path: String, vararg fields: Pair<String, Any?>): Any? = post(server, path, "auth_token" to token, *fields)

    /** Uploads a plain square picture as this user's avatar. */
    fun uploadAvatar() {
        // An all-black 200×200 RGB picture, encoded to PNG in memory.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        send(server, "v1/upload/avatar", MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("auth_token", token)
            .addFormDataPart("file", "avatar.png", png.toRequestBody("image/png".toMediaType())).build())
    }

    /** Marks this user's email confirmed on the server, as following the confirmation mail's link does. */
    fun confirmEmail() {
        // Both changes are made under the state lock, so a handler never sees the flag set while
        // the code is still waiting.
        synchronized(server.state.lock) {
            record.emailConfirmed = true
            server.state.emailCodes.remove(id)
        }
    }

    companion object {
        const val PASSWORD = "secret123"
        private val count = AtomicInteger()
        private val http = OkHttpClient()

        /** Posts the form [fields] to [path] as any client would; returns the answer's data. */
        fun post(server: BackendServer, path: String, vararg fields: Pair<String, Any?>): Any? =
            send(server, path, FormBody.Builder().apply { fields.forEach { (k, v) -> if (v != null) add(k, v.toString()) } }.build())

        private fun send(server: BackendServer, path: String, form: RequestBody): Any? {
            // use closes the response once its body is read; a body that is not JSON throws here.
            val answer = http.newCall(Request.Builder().url(server.baseUrl + path).post(form).build()).execute()
                .use { JSONObject(it.body!!.string()) }
            // An answer whose success flag is false fails the test, naming the path and the
            // server's error.
            check(answer.getBoolean("success")) { "$path: ${answer.opt("error")}" }
            return answer.opt("data")
        }
    }
}
