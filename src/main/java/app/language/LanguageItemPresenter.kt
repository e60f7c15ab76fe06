/*
 * Binds one language row: the icon shows only when the pair is selected, and the text is the
 * language's display name.
 */
package app.language

import ui.binding.ClickSource
import app.binding.PairSink
import app.binding.ValueHolder
import app.host.Bridge.LocaleApi.LanguageSource.Language
import app.ui.fragment.DestroyableActions
import app.ui2.ViewVisibility

class LanguageItemPresenter
constructor(
    val item: Pair<Language, Boolean>,
    viewVisibility: ViewVisibility,
    titleText: ValueHolder<String>,
    clickSource: ClickSource,
    val selectAction: PairSink<Language, Boolean>
) : DestroyableActions() {

    init {
        viewVisibility.visible = item.second
        titleText.value = item.first.display
        // Clicks report the inverse of the current flag, so each click requests a toggle.
        clickSource.addListener { selectAction.acceptPair(item.first, !item.second) }
    }
}
