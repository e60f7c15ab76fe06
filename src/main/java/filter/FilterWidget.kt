/*
 * Wires the filter widget: a wrapping flex list of named filters, a search field, a clear button
 * and a title group. The list's source is passed to a FilterPresenter as its items, so what the
 * presenter puts there is what the adapter shows. Each row gets a FilterItemViewModel that applies
 * its filter when clicked.
 */
package filter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.config.SearchPreferences
import app.host.Bridge
import app.textfield.EditTextBinding
import app.textfield.TextViewBinding
import app.ui2.ViewVisibility
import adapter.ItemAdapter
import binder.ItemBinder
import com.google.android.flexbox.FlexboxLayoutManager
import love.magicmirror.R
import source.SortedItemSource
import ui.binding.ClickSource
import ui.recycler.ActiveItemAdapter
import app.ui2.ViewVisibility as VisibilityBinding

class FilterWidget(private val interactor: Bridge) : ActiveItemAdapter(R.layout.user_list_filter_widget, true) {

    override fun bindItem(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.filters)
        // Rows are keyed by name: the first lambda takes the name, and the second treats two rows
        // with the same name as the same item.
        val viewModel = SortedItemSource<Pair<String, (SearchPreferences) -> SearchPreferences>>(
            { first },
            { item1, item2 -> item1.first == item2.first }
        )
        recyclerView.adapter = ItemAdapter(
            source = viewModel,
            factory = ItemBinder(
                layout = R.layout.user_list_filter_widget_item,
                view = { itemView, item ->
                    FilterItemViewModel(interactor, item, TextViewBinding(itemView.findViewById(R.id.title)), ClickSource(itemView.findViewById(R.id.title)))
                }
            ),
            null
        )
        recyclerView.layoutManager = FlexboxLayoutManager(view.context)
        // The search_clear view is both the visibility target for an active search and the click
        // source passed as onlineToggle.
        addChildPresenter(
            FilterPresenter(
                interactor = interactor,
                list = viewModel.items,
                container = ViewVisibility(
                    view.findViewById<View>(R.id.filters_title),
                    hiddenVisibility = View.GONE
                ).apply {
                    // Both separators follow the title's visibility and are hidden with GONE, so
                    // they take no space.
                    addViews(
                        listOf(
                            view.findViewById<View>(R.id.filters_title_separator1),
                            view.findViewById<View>(R.id.filters_title_separator2)
                        )
                    )
                },
                keyword = EditTextBinding(view.findViewById(R.id.search), maxLength = 1500, enabled = true),
                searchActive = SearchClearVisibility(view.findViewById(R.id.search_clear)),
                onlineToggle = ClickSource(view.findViewById(R.id.search_clear))
            )
        )
    }
}
