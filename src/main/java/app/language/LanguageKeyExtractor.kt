/*
 * Keys a language pair by its ISO code, ignoring the selection flag.
 */
package app.language

import app.host.Bridge.LocaleApi.LanguageSource.Language

object LanguageKeyExtractor : (Pair<Language, Boolean>) -> String {
    override fun invoke(item: Pair<Language, Boolean>): String {
        return item.first.iso
    }
}
