package app.list

import android.view.View
import love.magicmirror.R
import ui.recycler.ActiveItemAdapter

/**
 * The row at the end of a list that shows loading dots while more items are being loaded; it is
 * there only while active is true.
 */
class FooterAdapter : ActiveItemAdapter(R.layout.loading_three_dots, false) {

    /**
     * The dots need nothing from the list.
     */
    override fun bindItem(view: View) {}
}
