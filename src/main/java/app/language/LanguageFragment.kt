/*
 * Shows the language editor as one vertical list with two titled sections, selected languages and
 * all languages, each backed by its own observable cache. Row clicks go into selectionState, which
 * LanguageSelectionPresenter binds in order to rewrite both caches. The presenter's onLoaded
 * callback is what installs the adapters, so the list has no adapter until the profile refresh has
 * finished.
 */
package app.language

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.host.Bridge.LocaleApi.LanguageSource.Language
import app.observable.SortedObservableList
import app.observable.UnsortedObservableList
import app.profile.edit.PropertyEditorFragment
import app.state2.BiEventHandlers
import app.store.CacheEditor
import app.textfield.TextViewBinding
import ui.binding.ClickSource as ViewClickSource
import app.ui2.ViewVisibility as VisibilityBinding
import adapter.ItemAdapter
import adapter.factory.ItemViewFactory
import source.ItemSource
import love.magicmirror.R
import paging.SectionTitleAdapter

class LanguageFragment : PropertyEditorFragment() {

    /**
     * Shared by every row presenter and the selection presenter: rows emit toggles into it and the
     * presenter consumes them.
     */
    val selectionState = BiEventHandlers<Language, Boolean>()

    fun buildLanguageSection(targetCache: CacheEditor<String, Pair<Language, Boolean>>): RecyclerView.Adapter<*> {
        // ItemSource gets the ISO code as the key, and a comparer that treats a changed selection
        // flag as a different item.
        val itemSource = ItemSource(LanguageCodeExtractor, LanguageItemComparer, targetCache)
        return ItemAdapter(
            itemSource,
            ItemViewFactory(layoutId = R.layout.language_selector_item) { itemView: View, item: Pair<Language, Boolean> ->
                LanguageItemPresenter(item, VisibilityBinding(itemView.findViewById(R.id.icon), View.INVISIBLE),
                    TextViewBinding(itemView.findViewById(R.id.language)),
                    ViewClickSource(itemView), selectionState)
            },
            null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The selected section is keyed by ISO code and sorted in natural order. The full section
        // uses an unsorted list with the same key.
        val selectedItems = SortedObservableList(LanguageKeyExtractor, Comparators.NATURAL)
        val allItems = UnsortedObservableList(LanguageIdExtractor)
        val list = view.findViewById<View>(R.id.list) as RecyclerView

        // Handed to addDestroyable. The presenter's onDestroyed is where the selected languages
        // get saved.
        addDestroyable(LanguageSelectionPresenter(getViewModel(), selectedItems, allItems, selectionState) {
            val subsetTitleAdapter = SectionTitleAdapter(R.string.language_short_title)

            val fullTitleAdapter = SectionTitleAdapter(R.string.language_full_title)

            // Title, selected rows, title, all rows: the array order sets the top-to-bottom
            // display order.
            val sections = arrayOf(subsetTitleAdapter, buildLanguageSection(selectedItems),
                fullTitleAdapter, buildLanguageSection(allItems))

            list.adapter = ConcatAdapter(ConcatAdapter.Config.DEFAULT, *sections)
            list.layoutManager = LinearLayoutManager(list.context, RecyclerView.VERTICAL, false)
        })
    }

    object LanguageIdExtractor : (Pair<Language, Boolean>) -> String {
        override fun invoke(item: Pair<Language, Boolean>): String {
            return item.first.iso
        }

    }

    object LanguageCodeExtractor : (Pair<Language, Boolean>) -> String {
        override fun invoke(item: Pair<Language, Boolean>): String {
            return item.first.iso
        }

    }

    /**
     * Example: (en, true) and (en, false) compare unequal, while two (en, true) pairs compare
     * equal.
     */
    object LanguageItemComparer : (Pair<Language, Boolean>, Pair<Language, Boolean>) -> Boolean {
        override fun invoke(item1: Pair<Language, Boolean>, item2: Pair<Language, Boolean>): Boolean {
            return item1.first.iso == item2.first.iso && item1.second == item2.second
        }
    }

    companion object {
        private const val ZERO = 0
    }
}
