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
import imageloading.ImageLoader
import location.LocationSource
import scheduler.Schedulers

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
    internal val billingApi: BillingApi,
    internal val schedulers: Schedulers
)
