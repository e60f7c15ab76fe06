package app.startup

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import androidx.core.app.NotificationManagerCompat
import app.di.AppComponents
import app.logging.Logger

/**
 * Looks at the state the app starts in: the installed version, the network and whether the user
 * lets it post notifications. Nothing is changed; the result is for the log.
 */
class StartupCheck(
    private val contextProvider: () -> Context?,
    framework: AppComponents,
    private val logger: Logger
) {

    data class Result(
        val versionName: String?,
        val versionCode: Long?,
        val online: Boolean?,
        val notificationsEnabled: Boolean?
    )

    /**
     * Without a context every field is null.
     */
    fun check(): Result {
        /**
         * The warning is logged once per check without a context.
         */
        val context = contextProvider() ?: return Result(null, null, null, null).also {
            logger.warn("No context for the startup check.")
        }
        /**
         * Our own package not being found is logged, and both version fields are then null.
         */
        val packageInfo = try {
            context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            logger.logException(e)
            null
        }
        /**
         * No connectivity service or no active network counts as offline; online is null only
         * without a context.
         */
        @Suppress("DEPRECATION")
        val online = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
            ?.activeNetworkInfo
            ?.isConnected
            ?: false
        return Result(
            versionName = packageInfo?.versionName,
            versionCode = packageInfo?.let {
                @Suppress("DEPRECATION")
                it.versionCode.toLong()
            },
            online = online,
            notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        )
    }
}
