package app.language

import app.host.Bridge.LocaleApi.LanguageSource.Language

/**
 * Orders for lists of languages.
 */
object Comparators {

    /**
     * By ISO code, in the natural order of strings.
     */
    val NATURAL: Comparator<Pair<Language, Boolean>> = compareBy { it.first.iso }
}
