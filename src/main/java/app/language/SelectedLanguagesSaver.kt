/*
 * Collects the ISO codes of pairs flagged selected and sends them to the network layer as one
 * comma-joined "languages" value.
 */
package app.language

import app.host.Bridge.LocaleApi.LanguageSource.Language

class SelectedLanguagesSaver
constructor(val presenter: LanguageSelectionPresenter): (List<Pair<Language, Boolean>>) -> Unit {
    override fun invoke(items: List<Pair<Language, Boolean>>) {
        val codes: MutableList<String> = ArrayList<String>()
        for (item in items) {
            val code = if (item.second) item.first.iso else null
            code?.let { codes.add(it) }
        }
        // Example: selected en and de with unselected fr gives "en,de".
        presenter.interactor.network.put("languages", codes.joinToString(","),
            LanguagesSaveCallback(codes)).execute()
    }
}
