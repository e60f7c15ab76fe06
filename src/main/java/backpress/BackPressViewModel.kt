package backpress

import androidx.activity.OnBackPressedCallback

/**
 * Takes over the back button and hands each press to the action.
 */
class BackPressViewModel(private val onBackPressed: () -> Unit) {

    /**
     * Enabled from the start, so every back press goes to the action and the default handling
     * never runs.
     */
    val callback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            onBackPressed()
        }
    }
}
