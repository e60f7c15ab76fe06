package subscription.selection

import android.view.View

/**
 * Selects the card at index when it is tapped.
 */
class SelectorClickListener(
    private val selector: SubscriptionSelector,
    private val index: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // index is fixed when the listener is made; the tapped view is not looked at.
        selector.selectIndex(index)
    }
}
