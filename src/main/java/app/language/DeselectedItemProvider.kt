/*
 * Supplies a fixed replacement pair for a cache entry update, discarding the old value.
 */
package app.language

import app.host.Bridge.LocaleApi.LanguageSource.Language

class DeselectedItemProvider(val item: Pair<Language, Boolean>) : (Pair<Language, Boolean>) -> Pair<Language, Boolean> {
    override fun invoke(old: Pair<Language, Boolean>): Pair<Language, Boolean> {
        return item

    }
}
