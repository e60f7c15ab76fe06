/*
 * Turns raw measurements and profile codes into display strings, using metric or imperial units
 * according to a setting it follows. The init block subscribes to the settings store and copies
 * its imperial flag into a field that the unit methods read; until an update sets it, metric is
 * used. Each string comes from a resource looked up through contextProvider at call time, and is
 * empty when no context is available.
 */
package app.display.format

import android.content.Context
import app.di.AppComponents
import app.host.Bridge.LocaleApi.Formatter
import love.magicmirror.R
import app.model.Choice
import app.model.ProfileAttributes
import app.profile3.User
import java.util.Locale
import kotlin.math.roundToInt

class UnitFormatter(
    private val contextProvider: () -> Context?,
    framework: AppComponents
): Formatter {
    /**
     * Written by the settings observer and read by the unit methods; false means metric.
     */
    private var imperial = false
    private val settings = framework.preferences.settings()

    init {
        settings.observe {
            imperial = it.imperial
        }
    }

    /**
     * Converts grams to whole pounds or kilograms, rounding half up: 70000 gives 154 lb or 70 kg.
     */
    override fun formatInt(grams: Int): String {
        return if (imperial) {
            val pounds = (grams / 453.592).roundToInt()
            contextProvider()?.getString(
                R.string.value_lb,
                pounds
            ) ?: ""
        } else {
            val kilos = (grams / 1000.0).roundToInt()
            contextProvider()?.getString(
                R.string.value_kg,
                kilos
            ) ?: ""
        }
    }

    override fun formatName(code: String): String? {
        val language = code.split("_")
        // Both parts must be two letters. "pt_BR" gives the language and country names, "en_USA"
        // drops the country, and "eng" returns null.
        val code = language.getOrNull(0)?.takeIf { it.length == 2 } ?: return null
        val country = language.getOrNull(1)?.takeIf { it.length == 2 }
        val name = Locale(code, country ?: "")
        return if (country != null) {
            "${name.displayLanguage} (${name.displayCountry})"
        } else {
            name.displayLanguage
        }
    }

    override fun formatMap(enums: Map<String, List<Choice>>, user: User, key: String): String? {
        val selections = ProfileAttributes.valuesFor(key, user)
        if (selections.isEmpty()) {
            return null
        }
        // Codes with no matching choice under key are dropped, so unknown selections can yield an
        // empty string rather than null.
        val displays = selections.mapNotNull { code ->
            enums[key]?.firstOrNull { it.key == code }?.name
        }
        // The non-breaking spaces after the middle dot keep it on the same line as the next item.
        return displays.joinToString("  \u00b7\u00a0\u00a0")
    }

    override fun formatCount(centimeters: Int): String {
        return if (imperial) {
            // The input is divided by 304.8 per foot, by 25.4 per inch and by 10 for cm, so it is
            // treated as millimetres. For example, 1800 gives 5 ft 11 in or 180 cm.
            val real = centimeters / 304.8
            val feet = real.toInt()
            val inches = ((centimeters - feet * 304.8) / 25.4).roundToInt()
            contextProvider()?.getString(
                R.string.value_feet_and_inches,
                feet,
                inches
            ) ?: ""
        } else {
            val reduced = (centimeters / 10.0).roundToInt()
            contextProvider()?.getString(
                R.string.value_cm,
                reduced
            ) ?: ""
        }
    }

    override fun formatDouble(meters: Double, threshold: Boolean): String {
        // hard cutoff at 120km
        if (threshold && meters > 120000) {
            return contextProvider()?.getString(
                if (imperial) R.string.value_60plus_mi else R.string.value_100plus_km
            ) ?: ""
        }
        if (imperial) {
            // Yards are truncated. 500 m is 546 yd and shows 500 yd, while 5000 m is 5468 yd and
            // shows 3 mi.
            val yards = (meters * 1.09361).toInt()
            return if (yards < 1_760) {
                formatResource(R.string.value_yd, yards - yards % 100)
            } else if (yards < 176_000) {
                formatResource(R.string.value_mi, yards / 1_760)
            } else {
                formatResource(R.string.value_mi, 74)
            }
        }
        // this is metric at this point
        val current = meters.toInt()
        // Below 1 km, metres are rounded down to hundreds, so 850 gives 800 and 50 gives 0; 1234
        // gives 1 km.
        return if (current < 1_000) {
            // round off the last two digits
            formatResource(R.string.value_m, current - current % 100)
        } else if (current < 120_000) {
            formatResource(R.string.value_km, current / 1_000)
        } else {
            // This cap applies even when threshold is off.
            formatResource(R.string.value_km, 120)
        }
    }

    /**
     * Shared lookup that returns an empty string when no context is available.
     */
    private fun formatResource(value: Int, number: Int): String {
        return contextProvider()?.getString(value, number) ?: ""
    }

}
