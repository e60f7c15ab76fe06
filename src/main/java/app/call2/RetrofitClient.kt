/*
 * Builds Retrofit API objects and request wrappers for one base URL. Two lazily built Retrofit
 * instances are set up by the same steps and differ only in timeout, 8 or 60 seconds, and
 * createApi picks one on each call. Both clients share one lazily made disk cache when a directory
 * is given. create does not touch Retrofit itself: it passes the call builder, mapper and retry
 * rule to a RequestDataSource.
 */
package app.call2

import android.os.Handler
import android.os.Looper
import app.logging.Logger
import network.call.LoggingInterceptor
import network.call.RequestDataSource
import app.result.Outcome
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapterFactory
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient<Params>(
    private val apiUrl: String,
    private val params: ((Params) -> Unit) -> Unit,
    private val interceptor: TypeAdapterFactory?,
    private val interceptors: List<Interceptor>?,
    private val cacheDir: File?,
    private val logger: Logger,
    private val loggingEnabled: Boolean,
) : CallFactory<Params> {

    /**
     * The cache sits in a "resp" folder under cacheDir and holds at most 8 MiB, since 8 shl 20 =
     * 8,388,608 bytes. With a null cacheDir the clients run without a cache.
     */
    private val responseCache: Cache? by lazy { cacheDir?.let { Cache(File(it, "resp"), 8L shl 20) } }

    private fun createHttpClient(timeout: Long): OkHttpClient {
        val httpBuilder = OkHttpClient.Builder()
        val unit = TimeUnit.SECONDS
        httpBuilder.connectTimeout(timeout, unit)
        httpBuilder.readTimeout(timeout, unit)
        httpBuilder.writeTimeout(timeout, unit)
        responseCache?.let { httpBuilder.cache(it) }
        // The logging interceptor is added before the caller's interceptors, so it comes first in
        // the application interceptor chain.
        if (loggingEnabled) {
            httpBuilder.interceptors().add(LoggingInterceptor(apiUrl, logger))
        }
        interceptors?.forEach { interceptor ->
            httpBuilder.interceptors().add(interceptor)
        }
        return httpBuilder.build()
    }

    private fun createRetrofit(baseUrl: String, client: OkHttpClient): Retrofit {
        val retrofitBuilder = Retrofit.Builder()
            .client(client)
            .baseUrl(baseUrl)
            // Answers reach the callers on the main thread, as Retrofit does on Android.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        val configBuilder = GsonBuilder()
        // The Gson factory is registered only when one is given; otherwise plain Gson defaults
        // apply.
        interceptor?.let { configBuilder.registerTypeAdapterFactory(it) }
        val gson = configBuilder.create()
        return retrofitBuilder
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    private val shortTimeoutService: Lazy<Retrofit> = lazy {
        createRetrofit(apiUrl, createHttpClient(8))
    }

    private val longTimeoutService: Lazy<Retrofit> = lazy {
        createRetrofit(apiUrl, createHttpClient(60))
    }

    override fun <Data, Error, Response> create(
        call: Params.() -> Call<Response>,
        mapper: (Response) -> Outcome<Data, Error>,
        retryDecision: (Error, Int, (Boolean) -> Unit) -> Unit,
        defaultError: Error,
    ): ApiCall<Data, Error> {
        return RequestDataSource(params, call, { mapper(it as Response) }, retryDecision, defaultError, logger)
    }

    override fun <T> createApi(api: Class<T>, longTimeout: Boolean): T {
        // Each flag's Retrofit and client are built on first use, and later calls reuse them.
        return if (longTimeout) longTimeoutService.value.create(api) else shortTimeoutService.value.create(api)
    }
}
