/*
 * Opens the system location source settings screen so the user can change location settings, and
 * reports no result back.
 */
package locationsettings

import android.content.Context
import android.content.Intent
import android.provider.Settings
import app.contract.BaseContract as BaseActivityContract
import app.logging.Logger

class LocationSettingsContract(fragment: LocationSettingsFragment,
                               context: Context,
                               logger: Logger) : BaseActivityContract<Void?, Void?, Void?>(context,
                                                                                         fragment,
                                                                                         logger,
                                                                                         null) {
    override fun createIntent(context: Context, param: Void?, input: Void?): Intent {
        // No target class or extras: the system resolves this standard settings action.
        return Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
    }

    override fun parseResult(param: Void?, resultCode: Int, intent: Intent?): Void? {
        // The settings screen returns nothing usable, so every outcome maps to null; the presenter
        // refreshes whenever this sink emits.
        return null
    }
}
