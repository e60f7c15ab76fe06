/*
 * Update function for selectedItems that replaces the existing entry with the stored pair
 * unconditionally.
 */
package app.language

import app.host.Bridge.LocaleApi.LanguageSource.Language

class SelectedItemProvider(val item: Pair<Language, Boolean>) : (Pair<Language, Boolean>) -> Pair<Language, Boolean> {
    override fun invoke(old: Pair<Language, Boolean>): Pair<Language, Boolean> {
        return item

    }
}
