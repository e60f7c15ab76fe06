/*
 * Detaches the RecyclerView's adapter when invoked, run as view-destroy cleanup.
 */
package locationsettings

import androidx.recyclerview.widget.RecyclerView

class AdapterClearAction(private val recyclerView: RecyclerView) : () -> Unit {
    override fun invoke() {
        recyclerView.adapter = null
    }
}
