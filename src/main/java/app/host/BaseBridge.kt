package app.host

import android.content.Context
import account.auth.AuthProviders
import app.di.AppComponents
import app.di.Stores
import app.di.UserStore
import app.info.AppInfoProvider
import app.logging.Logger
import app.user.cache.UserCache
import app.interaction.NotificationReadActions
import app.session.SessionProvider
import app.session.Onboarding
import app.album2.AlbumRepository
import app.display.format.AppFormatter as StorageLimits

/** Base [Bridge] whose services are built from the framework and the host's context. */
abstract class BaseBridge(
    host: Any,
    private val appComponents: AppComponents,
    private val contextProvider: () -> Context,
) : Bridge {
    // Created first, as it is handed to the services below.
    final override val tracker: Logger = appComponents.loggerFactory.getLogger(host::class.java)
    /**
     * Every service below is built once, when the bridge is made, and the getters return the same
     * instance each time.
     */
    val authProviders = AuthProviders(appComponents)
    private val appInfoProvider = AppInfoProvider(contextProvider, appComponents)
    private val albumRepository = ContentRepository(contextProvider, appComponents)
    private val userCache = UserCache(appComponents)
    /**
     * Needs the tracker, so it must come after the tracker is set.
     */
    private val storageLimits = StorageLimits(contextProvider, appComponents, tracker)
    private val notificationReadActions = NotificationReadActions(appComponents)
    private val sessionProvider = SessionProvider(appComponents)
    private val onboardingApi = Onboarding(appComponents)

    final override val framework: AppComponents
        get() = appComponents
    override fun context(): Context = contextProvider()
    /**
     * Plain getters over fixed fields; subclasses may override them, but framework and tracker are
     * final.
     */
    override val preferences: Bridge.ResourceApi
        get() = authProviders
    override val network: Bridge.ContentRepository
        get() = albumRepository
    override val settings: Bridge.ItemApi
        get() = userCache
    override val downloads: Bridge.LocaleApi
        get() = storageLimits
    override val diskLimits: Bridge.TransferApi
        get() = sessionProvider
    override val deviceInfo: Bridge.SearchApi
        get() = notificationReadActions
    override val fileStore:Bridge.DataStore
        get() = appInfoProvider
    override val onboarding: Bridge.OnboardingApi
        get() = onboardingApi
    /**
     * The app info provider as its own type, with the analytics it builds.
     */
    val services: AppInfoProvider
        get() = appInfoProvider
    /**
     * Same as [network].
     */
    val userNetwork: Bridge.ContentRepository
        get() = network
    /**
     * The app's stores.
     */
    val stores: Stores
        get() = framework.store
    val data: Stores
        get() = framework.store
    /**
     * Other users, by id.
     */
    val userStore: UserStore
        get() = framework.userStore
    /**
     * The formatter as its own type, with the report of the device it gives.
     */
    val mirror: StorageLimits
        get() = storageLimits
    /**
     * The report of the host's screen, system and app.
     */
    val systemReport: DeviceReport.Source
        get() = DeviceReport.Source(storageLimits::getSystemReport)
}
