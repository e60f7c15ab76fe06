/*
 * Refreshes the profile, then hands each known language, paired with whether its code is among the
 * profile's codes, to removeValue on the caches. Selection events from the binder rewrite that
 * language's entry in both caches. On destroy, selectedItems is observed with a saver.
 */
package app.language

import app.binding.PairBinder
import app.host.Bridge as Interactor
import app.host.Bridge.LocaleApi.LanguageSource.Language
import app.store.CacheEditor
import app.ui.fragment.DestroyableActions

class LanguageSelectionPresenter
constructor(
    val interactor: Interactor,
    val selectedItems: CacheEditor<String, Pair<Language, Boolean>>,
    val allItems: CacheEditor<String, Pair<Language, Boolean>>,
    select: PairBinder<Language, Boolean>,
    val onLoaded: () -> Unit,
): DestroyableActions() {

    val unknownCodes: HashSet<String> = HashSet<String>()

    // Both caches are updated under the same ISO key, so the two sections stay in agreement.
    private fun itemSelected(language: Language, selected: Boolean) {
        interactor.tracker.debug("Language code %s: %s (%s)",
            if (selected) "selected" else "deselected",
            language.iso, language.display)
        val item = language to selected
        selectedItems.updateEntry(language.iso, SelectedItemProvider(item))
        allItems.updateEntry(language.iso, DeselectedItemProvider(item))
    }

    override fun onDestroyed() {
        selectedItems.observe(SelectedLanguagesSaver(this))
    }

    init {
        interactor.network.profile().refresh {
            val selections = HashSet(it?.profile?.languages.orEmpty())

            for (language in interactor.downloads.languageSource.languages) {
                selectedItems.removeValue(language to (language.iso in selections))
            }
            for (language in interactor.downloads.languageSource.availableLanguages) {
                // remove drops matched codes. Example: saved {en, xx} with en available leaves
                // {xx}, which is logged as unknown.
                val selected = selections.remove(language.iso)
                allItems.removeValue(language to selected)
                if (selected)
                    selectedItems.removeValue(language to selected)
            }
            // Codes that matched no known language
            for (unknownCode in selections) {
                interactor.tracker.error("Unknown language code: $unknownCode")
                unknownCodes.add(unknownCode)
            }
            onLoaded()
        }
        addOnDestroyAction(select.bind(::itemSelected))
    }
}
