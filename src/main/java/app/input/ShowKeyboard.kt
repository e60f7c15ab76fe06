package app.input

import android.view.View
import keyboard.KeyboardController

/**
 * Opens the soft keyboard for the view when run.
 */
class ShowKeyboard(private val view: View) : Runnable {
    override fun run() {
        // A new controller is made on each run; nothing is kept between runs.
        KeyboardController(view).setVisible(true)
    }
}
