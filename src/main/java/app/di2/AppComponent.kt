package app.di2

import android.content.Context
import app.analytics2.FirebaseEventTracker
import app.auth.DeviceAuthenticatorProvider
import app.call2.RetrofitClient
import app.binding.Bindable
import app.config.Features
import app.di.AppComponents
import app.di.Calls
import app.gson.AuthAwareTypeAdapterFactory
import app.apierrors.ApiErrorMapper
import app.logconfig.DefaultLogConfig
import app.call.incoming.MissedCallNotifier
import app.messaging.ConfigObserver
import app.messaging.MessageRouter
import app.messaging.PushIdUpdater
import app.messaging.PushSubscriptionState
import app.notification.NotificationDispatcher
import app.resource.CachingResourceProvider
import app.notification.Notifier
import app.observable.ObservableValue
import app.player.CallManager
import app.push.PushRegistrar
import app.socket.SocketClient
import app.socket.SocketSink
import app.state.StateHolderImpl
import app.store.SharedPrefsPersist
import app.visibility.VisibilityProviderImpl
import billing.BillingServiceImpl
import billing.session.ServerApi
import billing.session.SessionObserver
import com.google.firebase.analytics.FirebaseAnalytics
import datamodels.Session
import imageloading.ImageLoader
import location.LocationProvider
import paging.cache.ValueLoader
import scheduler.DefaultSchedulers
import types.TypeToken
import love.magicmirror.R
import org.json.JSONObject

/**
 * Creates each of the app's services once, in the order their constructors need them, joins them
 * and hands them over as [components].
 */
class AppComponent(
    context: Context,
    notificationIntents: Notifier.IntentFactory,
    enabledFeatures: Features,
    optionalFeatures: Features,
    resetApp: (Context) -> Unit
) {
    private val loggerFactory = DefaultLogConfig
    private val schedulers = DefaultSchedulers()
    private val visibility = VisibilityProviderImpl(loggerFactory.getLogger(VisibilityProviderImpl::class.java))

    /**
     * The stored session: Gson JSON in the app's shared preferences, so a restart stays signed in.
     */
    private val session = ObservableValue(
        Session(),
        SharedPrefsPersist(context, TypeToken(Session::class.java), loggerFactory.getLogger(Session::class.java))
    )

    /**
     * The device token (the Firebase anonymous id token), fetched on first use.
     */
    private val deviceToken = ValueLoader(DeviceAuthenticatorProvider(loggerFactory), ObservableValue(""), "")

    private val userId = ObservableValue("")

    /**
     * Reads every server answer and every realtime event.
     */
    private val json = AuthAwareTypeAdapterFactory(
        ApiErrorMapper(context, loggerFactory.getLogger(ApiErrorMapper::class.java)),
        loggerFactory.getLogger(AuthAwareTypeAdapterFactory::class.java),
        false
    )

    private val retrofitClient = RetrofitClient(
        apiUrl = apiUrl(context),
        params = SessionObserver(deviceToken, session, userId),
        interceptor = json,
        interceptors = null,
        cacheDir = context.cacheDir,
        logger = loggerFactory.getLogger(RetrofitClient::class.java),
        loggingEnabled = true
    )

    private val api = ServerApi(retrofitClient, session, resetApp, context)

    private val stateHolder = StateHolderImpl(
        context, api, userId, enabledFeatures, optionalFeatures, loggerFactory.getLogger(StateHolderImpl::class.java)
    )

    private val tracker = FirebaseEventTracker(
        FirebaseAnalytics.getInstance(context), loggerFactory.getLogger(FirebaseEventTracker::class.java), emptyList(), emptyMap()
    )
    private val billing = BillingServiceImpl(loggerFactory.getLogger(BillingServiceImpl::class.java))
    private val location = LocationProvider(
        context, LocationProvider.LocationOptions(1000), loggerFactory.getLogger(LocationProvider::class.java)
    )
    private val resources = CachingResourceProvider(context, loggerFactory.getLogger(CachingResourceProvider::class.java))
    private val imageLoader = ImageLoader(context, loggerFactory.getLogger(ImageLoader::class.java))
    private val notifier = NotificationDispatcher(
        context, notificationIntents, imageLoader, loggerFactory.getLogger(NotificationDispatcher::class.java)
    )

    /**
     * Push messages and the socket both feed the message router; the push id goes to the server
     * once per signed-in user.
     */
    private val pushRegistrar = PushRegistrar(context, loggerFactory.getLogger(PushRegistrar::class.java))

    /**
     * The socket's events change what the screens show, so it hands them over on the main thread.
     */
    private val socket = SocketClient(
        PushSubscriptionState(deviceToken, session, visibility.tracker),
        api::renewSession,
        schedulers.mainScheduler,
        loggerFactory.getLogger(SocketClient::class.java)
    )
    private val messageRouter = MessageRouter(json, SocketEvents(socket), pushRegistrar)

    /**
     * Incoming calls ring only while the user takes calls (the local "receive calls" setting);
     * otherwise they are left as do-not-disturb and shown as missed.
     */
    private val calls = CallManager(api, notifier, loggerFactory.getLogger(CallManager::class.java)) { available ->
        stateHolder.localSettings.observe { available(it.receiveCalls) }
    }

    init {
        ConfigObserver(stateHolder.profileFlow, SocketSink(socket))
        PushIdUpdater(pushRegistrar, api, loggerFactory.getLogger(PushIdUpdater::class.java))
        MissedCallNotifier(calls, notifier)
    }

    val components: AppComponents = AppComponents(
        tracker, visibility, billing, resources, PlayerSource(calls), imageLoader, location, loggerFactory,
        notifier, messageRouter, stateHolder, api, schedulers, Calls(calls, enabledFeatures, notifier)
    )

    /**
     * The socket's messages, as the message router reads its sources.
     */
    private class SocketEvents(private val socket: SocketClient) : Bindable<JSONObject> {
        override fun observe(update: (JSONObject) -> Unit): () -> Unit = socket.subscribe(update)
    }

    companion object {
        /**
         * Published by MagicMirrorApp when it starts; read by everything after.
         */
        lateinit var framework: AppComponents

        /**
         * The server's base URL: the system property `api_base_url` when set (tests and the start
         * command point it at the local server), else the `api_base_url` string resource.
         */
        private fun apiUrl(context: Context): String =
            System.getProperty("api_base_url")
                ?: context.getString(R.string.api_base_url)
    }
}
