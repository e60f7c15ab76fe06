package app.textfield

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.annotation.LayoutRes
import android.text.Editable
import android.text.TextWatcher
import app.viewmodel.AutoCompleteViewModel
import common.Pair as Labeled
import scheduler.Schedulers

/**
 * Binds an AutoCompleteTextView: typing publishes the query after a short pause, the suggestions
 * in value drop down as rows of itemLayout, and picking one publishes its value. Leaving the field
 * puts the picked suggestion's label back, or clears the selection when there is none.
 */
class AutoCompleteBinding<T>(
    @JvmField val inputView: AutoCompleteTextView,
    scheduler: Schedulers.Scheduler,
    @LayoutRes private val itemLayout: Int,
    private val queryDelayMs: Int = 300,
) : AutoCompleteViewModel<T>() {

    /**
     * The suggestion last picked; focus leaving the field puts its label back.
     */
    @JvmField
    var selectedItem: Labeled<Any?, String>? = null

    /**
     * The text typed last, or null when the field is empty.
     */
    @JvmField
    var currentText: String? = null

    /**
     * Stored with values as Any?, so the value getter casts them back to T.
     */
    private var suggestions = listOf<Labeled<Any?, String>>()
    private val adapter = SuggestionAdapter()

    /**
     * Reads currentText when it runs, so the text at that moment is the query, not the text when
     * it was scheduled.
     */
    private val pendingQuery = scheduler.schedule { onQueryChanged(currentText) }

    init {
        inputView.setAdapter(adapter)
        // The drop-down may open after a single typed character.
        inputView.threshold = 1
        inputView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // An emptied field gives null, never an empty query.
                currentText = s?.toString()?.takeIf { it.isNotEmpty() }
                // Text put in by picking a suggestion is not a new query.
                if (!inputView.isPerformingCompletion) {
                    // Each keystroke pushes the query back: typing "abc" within 300 ms publishes
                    // "abc" only, 300 ms after the last key.
                    pendingQuery.reschedule(queryDelayMs)
                }
            }
        })
        // Both listeners read selectedItem and currentText through this binding.
        inputView.onItemClickListener = SearchItemClickListener(this)
        inputView.onFocusChangeListener = SearchFocusListener(this)
    }

    override var value: List<Pair<T, String>>
        get() = suggestions.map {
            @Suppress("UNCHECKED_CAST")
            Pair(it.value as T, it.label)
        }
        set(value) {
            suggestions = value.map { Labeled<Any?, String>(it.first, it.second) }
            adapter.notifyDataSetChanged()
            // The drop-down opens only while the field has focus and is attached to a window; an
            // empty list leaves it as it is.
            if (suggestions.isNotEmpty() && inputView.hasFocus() && inputView.windowToken != null) {
                inputView.showDropDown()
            }
        }

    /**
     * Published as given, null included.
     */
    fun onQueryChanged(query: String?) {
        queryState.update(query)
    }

    /**
     * Shows every suggestion it is given: the server has already matched them to the query.
     */
    private inner class SuggestionAdapter : BaseAdapter(), Filterable {
        override fun getCount() = suggestions.size

        override fun getItem(position: Int) = suggestions[position]

        /**
         * Ids are positions; they change when the list is replaced.
         */
        override fun getItemId(position: Int) = position.toLong()

        /**
         * itemLayout's root must be a TextView, or the cast below fails.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView
                ?: LayoutInflater.from(parent.context).inflate(itemLayout, parent, false)
            val item = suggestions[position]
            (view as TextView).text = item.label
            // SearchItemClickListener reads the picked suggestion from the row's tag.
            view.tag = item
            return view
        }

        override fun getFilter() = object : Filter() {
            // Every suggestion passes whatever the constraint is.
            override fun performFiltering(constraint: CharSequence?) = FilterResults().apply {
                values = suggestions
                count = suggestions.size
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                notifyDataSetChanged()
            }

            // The picked row's label becomes the field's text; anything that is not a suggestion
            // becomes an empty text.
            override fun convertResultToString(resultValue: Any?): CharSequence =
                (resultValue as? Labeled<*, *>)?.label?.toString() ?: ""
        }
    }
}
