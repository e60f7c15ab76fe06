package listener

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.reorder.ReorderController

/**
 * Tells the reorder controller that the row of holder was clicked, by its current position; a
 * row being removed has none and is not told.
 */
internal class HolderClickListener(
    private val controller: ReorderController,
    private val holder: RecyclerView.ViewHolder,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The position is read at click time, so it stays right after rows have moved since
        // binding.
        val position = holder.bindingAdapterPosition
        // A row being removed reports NO_POSITION and must not reach the controller.
        if (position != RecyclerView.NO_POSITION) {
            controller.changeEvents.assign(position)
        }
    }
}
