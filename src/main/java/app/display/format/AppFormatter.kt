/*
 * Implements the host's locale bridge over a context fetched from contextProvider on every call.
 * It highlights language codes in text, formats string resources, launches destinations, exposes
 * analytics and the client config store, and builds a device report. When no context is available,
 * each of these falls back to plain text, an empty string or null. Language lists and unit
 * formatting go to a LanguageOptions and a UnitFormatter created once per instance and returned by
 * the languageSource and formatter getters.
 */
package app.display.format

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import androidx.core.content.res.ResourcesCompat
import app.analytics.Analytics
import app.config.ClientConfig
import app.di.AppComponents
import app.host.Bridge.LocaleApi
import app.host.Bridge.LocaleApi.Formatter
import app.host.DeviceReport
import app.logging.Logger
import app.navigation2.Destination
import app.navigation2.Destination.LaunchableDestination
import app.store.Cursor
import core.model.error.ApiError

/**
 * Formats language information and other strings.
 */
class AppFormatter(
    private val contextProvider: () -> Context?,
    private val framework: AppComponents,
    private val logger: Logger
) : LocaleApi {

    private val languages = LanguageOptions()
    /**
     * Shares this formatter's context provider, so unit strings come back empty whenever there is
     * no context.
     */
    private val units = UnitFormatter(contextProvider, framework)

    override val languageSource get() = languages

    /**
     * Returns allLanguages with a colour span and, if markUser is set, a bold span over the first
     * case-sensitive match of each code. Each pair holds a code and a colour resource id. For "en,
     * fr" with ("fr", id), the spans cover indices 4 to 6. Codes that are not found are skipped,
     * and with no context the text comes back without spans.
     */
    override fun formatLanguages(allLanguages: String, languages: List<Pair<String, Int>>, markUser: Boolean): CharSequence {
        val text = SpannableStringBuilder(allLanguages)
        val context = contextProvider() ?: return text
        languages.forEach { (code, color) ->
            val start = allLanguages.indexOf(code, 0,false)
            if (start != -1) {
                // Resolves the colour resource without a theme.
                val highlight = ResourcesCompat.getColor(context.resources, color, null)
                text.setSpan(ForegroundColorSpan(highlight), start, start + code.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (markUser) {
                    text.setSpan(StyleSpan(Typeface.BOLD), start, start + code.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
        return text
    }

    override fun navigate(destination: Destination) {
        // Callers must pass a LaunchableDestination, because any other Destination fails this
        // cast.
        val context = contextProvider()
        (destination as LaunchableDestination).launch(context)
    }

    /**
     * Builds a new Analytics on every call.
     */
    override fun analytics(): Analytics = Analytics(framework)

    override fun clientConfig(): Cursor<ClientConfig, ApiError> = framework.stores.clientConfig()

    override val formatter: Formatter get() {
        return units
    }

    override fun formatString(value: Int, vararg parameters: Any?): String {
        val context = contextProvider()
        // Without parameters the raw string is returned, so no format processing is applied to it.
        val text = if (parameters.isEmpty()) {
            context?.getString(value)
        } else {
            context?.getString(value, *parameters)
        }
        // A missing context yields an empty string rather than null.
        return text ?: ""
    }

    /**
     * Builds a report of the screen, system and app
     * from the current activity.
     */
    fun getSystemReport(): DeviceReport? {
        val context = contextProvider()
        // Window and package data come from the activity, so any other context type logs a warning
        // and yields null.
        context as? Activity ?: run {
            logger.warn("System report needs an activity context.")
            return null
        }

        val metrics = DisplayMetrics()
        // From API 30 the activity's own display supplies the real metrics. If that display is
        // null, the metrics keep their zero defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val display = context.display
            display?.getRealMetrics(metrics)
        } else {
            context.windowManager.defaultDisplay.getMetrics(metrics)
        }
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        val scale = metrics.density
        // Picks the highest bucket whose threshold the density reaches. For example, 2.75 gives
        // xhdpi, and 1080 px at that density becomes 392 dp after truncation.
        val bucket =
            when {
                scale >= 4 -> "xxxhdpi"
                scale >= 3 -> "xxhdpi"
                scale >= 2 -> "xhdpi"
                scale >= 1.5f -> "hdpi"
                scale >= 1 -> "mdpi"
                else -> "ldpi"
            }
        // Landscape means strictly wider than tall, so a square screen reports false.
        val screenInfo = DeviceReport.ScreenInfo(
            width, height,
            isLandscape = width > height,
            widthDips = (width / scale).toInt(),
            heightDips = (height / scale).toInt(),
            density = scale, densityLabel = bucket)
        val systemInfo = DeviceReport.SystemInfo(Build.VERSION.SDK_INT, "${Build.MANUFACTURER} ${Build.MODEL}", Build.SUPPORTED_ABIS)
        // Flags 0 requests only basic package info for this app's own package.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val appInfo = DeviceReport.AppInfo(packageInfo.versionCode, packageInfo.versionName, packageInfo.packageName)
        return DeviceReport(screenInfo, systemInfo, appInfo)
    }

    /**
     * Same as [getSystemReport].
     */
    fun current(): DeviceReport? = getSystemReport()
}
