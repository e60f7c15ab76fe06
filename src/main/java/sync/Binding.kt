package sync

import app.binding.Bindable
import app.binding.ValueHolder
import app.ui.fragment.DestroyableActions

/**
 * Writes every value of the source into the target until destroyed.
 */
class Binding<T>(source: Bindable<T>, target: ValueHolder<T>) : DestroyableActions() {
    init {
        // Registering the stop as a destroy action is what ends the writes on destroy.
        source.observe { target.value = it }.addOnDestroyAction()
    }
}
