/*
 * Describes launching the location picker activity and turning its result back into location info.
 * Input and output are both nullable location info, and the Void parameter carries nothing; the
 * fragment and logger are handed to the shared base contract.
 */
package locationsettings

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.logging.Logger
import app.screen.myprofile.location.selector.LocationSelectorActivity
import app.contract.BaseContract as BaseActivityContract
import location.LocationSource as LocationApi

class LocationSelectorContract(fragment: LocationSettingsFragment,
                               context: Context,
                               logger: Logger) : BaseActivityContract<Void?, LocationApi.LocationInfo?, LocationApi.LocationInfo?>(context,
                                                                                                                                    fragment,
                                                                                                                                    logger,
                                                                                                                                    null) {

    override fun createIntent(context: Context, param: Void?, input: LocationApi.LocationInfo?): Intent {
        return Intent(context, LocationSelectorActivity::class.java).also {
            // With a null input, the intent carries no latitude or longitude extras, so the picker
            // gets no starting coordinates.
            input?.let { location ->
                it.putExtra("latitude", location.latitude)
                it.putExtra("longitude", location.longitude)
            }
        }
    }

    override fun parseResult(param: Void?, resultCode: Int, intent: Intent?): LocationApi.LocationInfo? {
        // A cancelled or otherwise failed result code, or a missing intent, yields null, which the
        // presenter's locationSelected ignores.
        return if (resultCode == Activity.RESULT_OK && intent != null) {
            // Decoding the extras is left to the picker activity's own reader.
            LocationSelectorActivity.readLocationExtra(intent)
        } else {
            null
        }
    }
}
