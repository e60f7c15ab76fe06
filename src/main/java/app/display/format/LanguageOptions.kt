/*
 * Supplies the locale bridge's language choices: a fixed list of codes, and every language found
 * among the JVM's available locales. Both lists are rebuilt on each property read, and each entry
 * pairs a code with its name in the default locale. The full list has duplicate language codes
 * removed and is sorted by name.
 */
package app.display.format

import app.host.Bridge.LocaleApi.LanguageSource
import java.util.Locale

class LanguageOptions : LanguageSource {
    override val languages get() = LANGUAGES.map { code -> Locale(code).toOption() }

    /**
     * Many locales share a language, so only the language part is kept and duplicates are dropped
     * before options are built.
     */
    override val availableLanguages get() = Locale.getAvailableLocales()
            .map { locale -> locale.language }
            .distinctBy { it }
            .map { code -> Locale(code).toOption() }
            .sortedWith(LabelComparator())

    private fun Locale.toOption(): LanguageSource.Language {
        return if (country.isNullOrBlank()) {
            LanguageSource.Language(language, displayLanguage)
        } else {
            LanguageSource.Language(
                    "${language}_${country})",
                    "$displayLanguage ($displayCountry)")
        }
    }

    /**
     * Orders by label in natural String order, so case affects the order.
     */
    private class LabelComparator : Comparator<LanguageSource.Language> {
        override fun compare(left: LanguageSource.Language, right: LanguageSource.Language): Int {
            return compareValues(left.display, right.display)
        }
    }

    companion object {
        val LANGUAGES = listOf("en", "zh", "hi", "es", "ar", "bn", "fr", "ru", "pt", "ur", "in", "de", "ja")
    }

}
