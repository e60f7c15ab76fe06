/*
 * Drives the about section of settings. On construction it writes a version summary from local
 * device data. It then subscribes to app config changes to bind the terms and privacy links,
 * refresh the summary with an outdated or update-available status, and bind the version click when
 * the installed build is behind. It also binds a store click and, from the deviceInfo stream, a
 * feedback click that opens a prefilled email intent. Every binding returned by wrap is registered
 * with addOnDestroyAction.
 */
package app.settings

import android.content.Intent
import android.net.Uri
import app.binding.UpdateWrapper
import app.binding.ValueHolder
import app.config.AppConfig
import app.host.Bridge
import app.host.DeviceReport
import app.navigation2.IntentDestination
import app.navigation2.UrlDestination
import app.ui.fragment.DestroyableActions
import love.magicmirror.R

class SettingsViewModel(
    val interactor: Bridge,
    val settings: DeviceReport?,
    val summary: ValueHolder<CharSequence>,
    val versionChecks: UpdateWrapper,
    termsUpdates: UpdateWrapper,
    privacyUpdates: UpdateWrapper,
    storeClick: UpdateWrapper,
    feedbackUpdates: UpdateWrapper
) : DestroyableActions() {

    init {
        // Shows the local version at once, before any config arrives; passing a null config adds
        // no status line.
        updateVersionInfo(null)

        interactor.appConfig.changes().refresh {

            // Each link is bound only when the config's policies hold that URL; without policies,
            // the terms and privacy clicks stay unbound.
            it.policies?.termsOfServiceUrl?.let { tosLink ->
                addOnDestroyAction(termsUpdates.wrap { interactor.downloads.navigate(UrlDestination(tosLink)) })
            }
            it.policies?.privacyPolicyUrl?.let { privacyLink ->
                addOnDestroyAction(privacyUpdates.wrap { interactor.downloads.navigate(UrlDestination(privacyLink)) })
            }

            updateVersionInfo(it.app)

            val version = settings
            val update = it.app
            // For example, an installed versionCode of 40 with a config version of 42 binds the
            // version click; at 42 or higher nothing is bound.
            if (update != null && version != null && version.app.versionCode < update.version) {
                addOnDestroyAction(versionChecks.wrap {
                    // the store is opened only while the installed build is still behind
                    if (version.app.versionCode < update.version) {
                        openStorePage()
                    }
                })
            }
        }

        // Unlike the version click, this is bound unconditionally; openStorePage itself does
        // nothing when settings is null.
        addOnDestroyAction(storeClick.wrap(::openStorePage))

        interactor.deviceInfo.changes().refresh { user ->
            addOnDestroyAction(feedbackUpdates.wrap {
                // When the user is null, the feedback click is still registered but does nothing.
                if (user != null) {
                    val content = Intent(Intent.ACTION_SENDTO).also {
                        it.type = "*/*"
                        it.data = Uri.parse("mailto:")
                        it.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app.example"))
                        it.putExtra(Intent.EXTRA_SUBJECT, "Feedback from Android application")
                        // The body carries the user id and the version name, with unknown used
                        // when device data is missing.
                        it.putExtra(
                            Intent.EXTRA_TEXT,
                            "\n" +
                                    "--------------------------------" +
                                    "\nUser: ${user.userId}" +
                                    "\nApp version: ${settings?.app?.versionName ?: "unknown"}" +
                                    "\nAndroid version: ${settings?.system?.model ?: "unknown"}" +
                                    "\n--------------------------------" +
                                    "\n\n"
                        )
                    }
                    interactor.downloads.navigate(IntentDestination(content))
                }
            })
        }
    }

    /**
     * Builds a store details URL from the installed package name and navigates to it; without
     * device data it does nothing.
     */
    fun openStorePage() {
        settings?.let { deviceInfo ->
            val packageName = deviceInfo.app.packageName
            val storeLink = "https://play.google.com/store/apps/details?id=$packageName"
            interactor.downloads.navigate(UrlDestination(storeLink))
        }
    }

    /**
     * Example: versionCode 10 with minVersion 12 adds the outdated text in red; versionCode 12
     * with minVersion 12 and version 15 adds update available in yellow; versionCode 15 or higher
     * adds no status line.
     */
    fun updateVersionInfo(appConfig: AppConfig?) {
        // Each pair links a text fragment to a colour resource for colorize; this one colours the
        // version name.
        val packagePair = (settings?.app?.versionName ?: "unknown") to R.color.colorPrimary

        val validationPair = appConfig?.let { config ->
            settings?.let { deviceInfo ->
                val validation = deviceInfo.app.versionCode
                when {
                    validation < config.minVersion -> {
                        interactor.downloads.getString(R.string.settings_about_version_app_outdated) to R.color.status_red
                    }
                    validation < config.version -> {
                        interactor.downloads.getString(R.string.settings_about_version_update_available) to R.color.status_yellow
                    }
                    else -> null
                }
            }
        }

        // Joining with a newline puts any status text on its own line; listOfNotNull drops both
        // the status line and its colour pair when there is no status.
        summary.value = interactor.downloads.colorize(
            listOfNotNull(
                interactor.downloads.getString(R.string.settings_about_version, settings?.app?.versionName ?: "unknown"),
                validationPair?.first
            )
                .joinToString("\n"),
            listOfNotNull(packagePair, validationPair),
            false
        )
    }
}
