package app.ui2

import android.view.View
import app.bindable.IconView as ClickableIcon

/**
 * A button or icon view whose clicks go to the listeners; hidden it takes hiddenVisibility.
 */
open class IconView(val button: View, hiddenVisibility: Int = View.GONE) :
    LockableView(button, hiddenVisibility), ClickableIcon {
    private var listeners = listOf<() -> Unit>()

    init {
        button.setOnClickListener {
            listeners.forEach { it() }
        }
    }

    override fun addListener(update: () -> Unit): () -> Unit {
        listeners += update
        return { listeners -= update }
    }
}
