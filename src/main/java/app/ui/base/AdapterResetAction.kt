/*
 * Detaches the adapter from a RecyclerView or an AdapterView, checked in that order; any other
 * kind of view is left untouched.
 */
package app.ui.base

import android.view.View
import android.widget.Adapter
import android.widget.AdapterView
import androidx.recyclerview.widget.RecyclerView
import runtime.base.Lambda

object AdapterResetAction: Lambda<Unit>(1), (View) -> Unit {

    override fun invoke(view: View) {
        if(view is RecyclerView) {
            view.adapter = null
        } else if(view is AdapterView<*>) {
            (view as AdapterView<Adapter>).adapter = null
        }
    }
}
