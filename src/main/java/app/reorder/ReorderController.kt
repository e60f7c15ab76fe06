package app.reorder

import android.os.SystemClock
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.binding.Bindable
import app.binding.MutableValue
import app.binding.PairBinder
import app.binding.PairSink
import app.state2.BiEventHandlers
import app.state2.EventSource
import app.state2.StateHolder

/**
 * Holds the drag state and the [ItemTouchHelper] of a reorderable list and
 * exposes the change, move and drop events.
 *
 * @param isPlaceholder Returns true for holders that are never dragged, but
 *      onto which a dragged item can be dropped.
 */
internal class ReorderController(
    isPlaceholder: (RecyclerView.ViewHolder) -> Boolean
) {
    /**
     * Emits positions that need rebinding; exposed read-only through changeState.
     */
    val changeEvents: EventSource<Int> = EventSource()
    val changeState: Bindable<Int> = changeEvents
    val moveRequests: PairBinder<Int, Int> = BiEventHandlers<Int, Int>()
    val moveCompletions: PairBinder<Int, Int> = BiEventHandlers<Int, Int>()

    /**
     * Holds the selected view holder position, or null when no selection
     */
    val selectedPositionState: MutableValue<Int?> = StateHolder(null)
    /**
     * The callback is built here so the shared selection and hover states are wired in once.
     */
    val dragTouchHelper: ItemTouchHelper
    private var lastChangeTime: Long = 0

    init {
        // The hover state is kept private; only the callback reads and writes it.
        val hoverPositionState: MutableValue<Int?> = StateHolder(null)
        dragTouchHelper = ItemTouchHelper(
            ScaleDragCallback(
                moveRequests as PairSink<Int, Int>,
                moveCompletions as PairSink<Int, Int>, isPlaceholder,
                selectedPositionState,
                hoverPositionState
            )
        )
        // Records the uptime of each selection change; the position itself is not used.
        selectedPositionState.observe { position ->
            lastChangeTime = SystemClock
                .uptimeMillis()
        }
    }
}
