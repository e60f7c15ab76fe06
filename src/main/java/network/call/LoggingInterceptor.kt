/*
 * OkHttp interceptor that logs each request's URL and body, then the response code and body, at
 * debug level. The request body is read into a local buffer before the call proceeds. The response
 * body is read from a buffered copy, so the response goes back to the chain unchanged.
 */
package network.call

import app.logging.Logger
import java.io.IOException
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

class LoggingInterceptor(private val name: String?, private val logger: Logger) : Interceptor {

    companion object {
        private val UTF8: Charset = Charset.forName("UTF-8")
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // When a name is given, every occurrence of it is removed from the logged URL.
        var requestUrl = if (name != null) request.url.toString().replace(name, "") else request.url.toString()
        val requestBody = try {
            request.newBuilder().build().run {
                val body = body
                // Multipart bodies are logged as a placeholder instead of being written out.
                if (body?.contentType()?.type == "multipart") {
                    "<multipart data>"
                } else {
                    // A null or blank body is logged as "<empty>".
                    Buffer().apply { body?.writeTo(this) }.readUtf8().let {
                        if (it.isNullOrBlank()) "<empty>" else it
                    }
                }
            }

        } catch (e: IOException) {
            "<ERROR>"
        }
        logger.debug("[http] $requestUrl <-- $requestBody")

        val response = proceed(chain, request)
        val responseCode = response.code
        val responseBody = response.body?.let {
            val source = it.source()
            // The whole body is buffered, and the clone is read so the original buffer stays
            // unread for the caller.
            source.request(Long.MAX_VALUE) // Buffer the entire body.
            val buffer = source.buffer.clone()
            buffer.readString(UTF8).let {
                when {
                    it.isBlank() -> {
                        "<empty>"
                    }
                    else -> {
                        it
                    }
                }
            }
        } ?: "<empty>"
        logger.debug("[http] $requestUrl --> $responseCode $responseBody")

        return response
    }

    fun proceed(chain: Interceptor.Chain, request: Request): Response {
        try {
            return chain.proceed(request)
        } catch (e: IOException) {
            throw e
        }
    }

}
