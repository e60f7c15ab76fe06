/*
 * Shows Choice items in a RecyclerView and tracks which of them are selected, in single- or
 * multi-select mode. A tap on a row sends its position to onItemSelected, which either toggles or
 * replaces the selection through setSelectedItems. That method refreshes only the rows whose state
 * changed and publishes the new selection to itemsLiveData. External writes to itemsLiveData reach
 * setSelectedItems through its observer, so both paths run the same checks.
 */
package enumselector

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import imageloading.ImageLoader
import love.magicmirror.R
import app.model.Choice
import app.state2.StateHolder

internal class EnumSelectorAdapter(
        private val imageLoader: ImageLoader,
        private val multiSelect: Boolean,
        private val onItemClick: () -> Unit,
        onItemLongClick: (() -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The long-click callback given to the constructor is kept and handed to every view holder.
    private val onItemLongClick: (() -> Unit)? = onItemLongClick

    private var items: List<Choice> = emptyList()
    private var selectedItems: List<Choice> = emptyList()

    /**
     * The choices shown, in order; setting them redraws the list.
     */
    var options: List<Choice>
        get() = items
        set(value) {
            items = value
            // selectedItems is left as is, so a selected choice missing from the new list is
            // simply not shown.
            notifyDataSetChanged()
        }

    /**
     * It holds the selection, and items is still empty here, so the initial selection is empty.
     */
    val itemsLiveData = StateHolder(items)

    init {
        itemsLiveData.observe {
            setSelectedItems(it)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return EnumSelectorViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.enum_selector_item, parent, false),
                imageLoader,
                onItemSelected = {
                    if (multiSelect) {
                        // Toggles the tapped choice: with [A] selected, tapping A gives [] and
                        // tapping B gives [A, B].
                        setSelectedItems(
                                if (items[it] in selectedItems)
                                    selectedItems - items[it]
                                else
                                    selectedItems + items[it]
                        )
                    } else {
                        // Replaces the selection, so tapping the already selected choice changes
                        // nothing.
                        setSelectedItems(listOf(items[it]))
                    }
                },
                onItemClick = onItemClick,
                onItemLongClick = onItemLongClick
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val caption = items[position].name
        val imageUrl = items[position].url
        // Membership uses Choice equality, so equal choices share a selected state.
        val selected = items[position] in selectedItems
        (holder as EnumSelectorViewHolder).apply {
            this.position = position
            // Images reload only when the URL differs from the one this holder last showed, so
            // rebinding for a selection change keeps them.
            if (imageUrl != currentImageUrl) {
                currentImageUrl = imageUrl
                selectedImageLoader.value = imageUrl
                unselectedImageLoader.value = imageUrl
            }

            this.captionView.text = caption
            selectionIndicator.animateValue(selected)
        }
    }

    private fun notifyItemChangedFor(item: Choice) {
        // Rows for choices not in items are skipped. The payload makes this a partial change,
        // which the default payload bind passes on to onBindViewHolder.
        items.indexOf(item).takeIf { it != -1 }?.let { notifyItemRangeChanged(it, 1, Any()) }
    }

    private fun setSelectedItems(newItems: List<Choice>) {
        // This also rejects multi-item selections written from outside through itemsLiveData.
        if (newItems.size > 1 && !multiSelect) {
            throw IllegalArgumentException("This adapter does not allow multi-select.")
        }

        // The equality check ends the loop when the observer receives this value back, because
        // selectedItems already matches it.
        if (newItems != selectedItems) {
            val oldItems = selectedItems
            selectedItems = newItems

            (oldItems - newItems).forEach(::notifyItemChangedFor)
            (newItems - oldItems).forEach(::notifyItemChangedFor)

            itemsLiveData.value = newItems
        }
    }
}
