/*
 * Presents a single-selection toggle group with two buttons as an observable Boolean?: true for
 * one button, false for the other, null for neither. Setting value checks the matching button and
 * notifies listeners. User clicks come back through CheckedListener into buttonChecked, which sets
 * value.
 */
package app.ui.toggle

import android.view.View
import app.binding.MutableValue
import app.ui2.LockableView
import com.google.android.material.button.MaterialButtonToggleGroup

class CheckedButtonValue(
    private val toggleGroup: MaterialButtonToggleGroup,
    private val trueButtonId: Int,
    private val falseButtonId: Int,
    lockedVisibility: Int = 8,
) : LockableView(toggleGroup, lockedVisibility), MutableValue<Boolean?> {
    init {
        // Throws IllegalStateException unless the group allows only one checked button.
        check(toggleGroup.isSingleSelection)
        toggleGroup.addOnButtonCheckedListener(CheckedListener(this))
    }

    private var listeners: List<(Boolean?) -> Unit> = emptyList()

    fun setErrorMessage(value: String?) {
        throw UnsupportedOperationException()
    }

    override fun observe(update: (value: Boolean?) -> Unit): () -> Unit {
        listeners += update
        // A new observer is called at once only when the current value is non-null.
        value?.let(update)

        return {
            listeners -= update
        }
    }

    override var value: Boolean? = when (toggleGroup.checkedButtonId) {
        trueButtonId -> true
        falseButtonId -> false
        else -> null
    }
        set(newValue) {
            if (newValue != field) {
                // The field changes before the group does, so the callback fired by check() finds
                // an equal value and stops without notifying twice.
                field = newValue

                if (newValue == true) {
                    toggleGroup.check(trueButtonId)
                } else if (newValue == false) {
                    toggleGroup.check(falseButtonId)
                } else {
                    toggleGroup.clearChecked()
                }

                listeners.forEach { it(value) }
            }
        }

    /**
     * A button checked by the user sets the value; with both unchecked it turns null.
     */
    internal fun buttonChecked(checkedId: Int, isChecked: Boolean) {
        if (isChecked) {
            value = when (checkedId) {
                trueButtonId -> true
                falseButtonId -> false
                else -> null
            }
        } else if (toggleGroup.checkedButtonId == View.NO_ID) {
            value = null
        }
    }
}
