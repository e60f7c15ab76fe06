package app.ui.toggle

import com.google.android.material.button.MaterialButtonToggleGroup

/**
 * Passes the buttons the user checks in the group on to the value.
 */
class CheckedListener(private val owner: CheckedButtonValue) :
    MaterialButtonToggleGroup.OnButtonCheckedListener {
    override fun onButtonChecked(group: MaterialButtonToggleGroup, checkedId: Int, isChecked: Boolean) {
        owner.buttonChecked(checkedId, isChecked)
    }
}
