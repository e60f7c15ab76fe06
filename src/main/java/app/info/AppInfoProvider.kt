/*
 * Implements the bridge data store by handing out stores from the app components and by reading
 * the app's version from the package manager. Most accessors delegate straight to the components.
 * Analytics is built anew on every call, whether through getAnalytics, analytics() or the
 * analytics property. The context is fetched through the provider each time metadata is read, so
 * it may be absent.
 */
package app.info

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import core.model.error.ApiError
import app.analytics.Analytics
import app.config.Features
import app.config.ClientConfig
import app.config.SearchPreferences
import app.di.AppComponents
import app.host.Bridge
import app.store.Cursor
import app.store.ValueHandle
import app.store.ValueHolder
import datamodels.LandingData
import settings.LocalSettings

class AppInfoProvider(private val contextProvider: () -> Context?, private val appComponent: AppComponents) : Bridge.DataStore {

    override fun getAnalytics(): Analytics {
        return Analytics(appComponent)
    }

    fun analytics(): Analytics = getAnalytics()

    override val settings: app.di.Stores.ProfileSource
        get() = appComponent.store.profileSource()

    /**
     * Same as [getAnalytics], read as a property: a new instance each time.
     */
    @get:JvmName("newAnalytics")
    val analytics: Analytics
        get() = getAnalytics()

    override fun getFeatures(): ValueHolder<Features> {
        return appComponent.stores.features()
    }

    override fun getLocalSearchPreferences(): ValueHandle<SearchPreferences> {
        return appComponent.stores.searchPreferences()
    }

    override fun getLocalSettings(): ValueHandle<LocalSettings> {
        return appComponent.stores.localSettings()
    }

    override fun clientConfig(): Cursor<ClientConfig, ApiError> {
        return appComponent.stores.clientConfig()
    }

    override fun landingData(): Cursor<LandingData, ApiError>
        = appComponent.stores.landingData()

    /**
     * Returns the version code and version name, or null when the provider gives no context or the
     * package lookup throws NameNotFoundException.
     */
    override fun getMetaData(): Pair<Long, String>? {
        try {
            val context = contextProvider.invoke()
            if (context != null) {
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                // longVersionCode exists only from API 28 (P). Older versions fall back to the int
                // versionCode widened to Long.
                return Pair(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pInfo.longVersionCode else pInfo.versionCode.toLong(), pInfo.versionName)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return null
    }
}
