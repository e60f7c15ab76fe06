/*
 * Clips a view's outline to a rectangle anchored at the bottom, whose height is a fraction of the
 * view's height. The fraction is set through the ValueHolder value; storing it invalidates the
 * target's outline, so getOutline runs again.
 */
package app.ui.widget2

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import app.binding.ValueHolder

class CircleOutlineProvider(
    val targetView: View
) : ViewOutlineProvider(), ValueHolder<Any?> {

    var outlineFraction: Float = 1f

    override fun getOutline(view: View?, outline: Outline?) {
        if (view != null) {
            // Top edge of the kept rectangle. For a view 200 high at fraction 0.25, this gives 200
            // - 50 = 150, keeping the bottom 50; fraction 1 keeps the whole view.
            val progress = view.height - (view.height * outlineFraction).toInt()
            outline?.setRect(0, progress, view.width, view.height)
        }
    }

    override var value: Any?
        get() = outlineFraction
        set(value) {
            // A value that is not a Number throws ClassCastException here.
            outlineFraction = (value as Number).toFloat()
            targetView.invalidateOutline()
        }
}
