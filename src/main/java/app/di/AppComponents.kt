package app.di

import app.analytics2.AnalyticsTracker
import app.logging.LoggerFactory
import app.messaging.MessageListener
import app.notification.Notifier
import app.player.PlayerController
import app.resource.ResourceProvider
import app.state.StateHolder
import app.visibility.VisibilityProvider
import billing.BillingService
import billing.session.BillingApi
import billing.session.ServerApi
import app.observable.ObservableValue
import app.store.ValueHandle
import call.model.CallSession
import imageloading.ImageLoader
import location.LocationSource
import scheduler.Schedulers
import datamodels.Session
import java.util.function.Supplier

/**
 * Holds the shared application services so they can be handed around as one object. It only stores
 * references and creates nothing itself.
 */
class AppComponents(
    internal val analyticsTracker: AnalyticsTracker,
    internal val visibilityProvider: VisibilityProvider,
    internal val billingService: BillingService,
    internal val resourceProvider: ResourceProvider,
    internal val playerObservable: Observable<PlayerController>,
    internal val imageLoader: ImageLoader,
    internal val locationSource: LocationSource,
    internal val loggerFactory: LoggerFactory,
    internal val notifier: Notifier,
    internal val messageListener: MessageListener,
    internal val stateHolder: StateHolder,
    internal val billingApi: ServerApi,
    internal val schedulers: Schedulers,
    val calls: Calls
) {
    /**
     * The names below are the ones callers read; each is one of the services above.
     */
    val logging: LoggerFactory get() = loggerFactory
    val logConfig: LoggerFactory get() = loggerFactory
    val videoCache: LoggerFactory get() = loggerFactory
    val tracker: AnalyticsTracker get() = analyticsTracker
    val state: StateHolder get() = stateHolder
    val stateStore: StateHolder get() = stateHolder
    val billing: BillingService get() = billingService
    val api: BillingApi get() = billingApi
    val remote: BillingApi get() = billingApi
    val networkClient: BillingApi get() = billingApi
    val listeners: MessageListener get() = messageListener
    val time: VisibilityProvider get() = visibilityProvider
    val locationApi: LocationSource get() = locationSource

    /**
     * The server operations beyond [api]: the account's email and the password reset.
     */
    val bridge: ServerApi get() = billingApi
    val services: ServerApi get() = billingApi
    val itemSource: ServerApi get() = billingApi

    /**
     * The app's stores, as the state holder keeps them.
     */
    val store: Stores = Stores(stateHolder)
    val stores: Stores get() = store
    val storage: Stores get() = store
    val cache: Stores get() = store
    val session: Stores get() = store
    val sessions: Stores get() = store
    val configManager: Stores get() = store
    val preferences: Stores get() = store

    /**
     * Other users, by id, and the lists the user's own actions change.
     */
    val userStore: UserStore = UserStore(stateHolder)

    /**
     * The album access entries and users that the album calls change.
     */
    val userData: UserData = UserData(stateHolder)
    val data: Stores get() = store
    val events: Stores get() = store
    val account: Stores get() = store
    val notifications: Notifier get() = notifier
    /**
     * The image loader, as the enum selector takes it.
     */
    val selectorContext: ImageLoader get() = imageLoader
    val imageCache: ImageLoader get() = imageLoader

    /**
     * The stored session, handed out on each get.
     */
    val sessionStore: Supplier<ValueHandle<Session>> = Supplier(billingApi::sessionStore)

    /**
     * Files the app makes, and copies of what content URIs point at.
     */
    val files: ResourceProvider get() = resourceProvider
    val fileStore: ResourceProvider get() = resourceProvider

    /**
     * The call the player is in: the active call, otherwise the outgoing one.
     */
    val playerStore: ValueHandle<CallSession?> = ObservableValue(null)

    /**
     * Runs session callbacks on the main thread with the stored session of the moment.
     */
    val tasks: SessionTasks = SessionTasks(billingApi, schedulers)
    val executors: SessionTasks get() = tasks
    val mainThread: MainThread = MainThread(schedulers.mainScheduler)
    val dispatcher: MainThread get() = mainThread

    /**
     * What is attached to the app's call player; cleared when the app restarts.
     */
    val registry: PlayerRegistry = PlayerRegistry(playerObservable)
}
