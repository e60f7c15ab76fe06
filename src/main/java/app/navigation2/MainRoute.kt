/*
 * Opens the main screen from createIntent, with clearTop set to true.
 */
package app.navigation2

import app.screen.main.MainActivity

object MainRoute : Destination.ConfigurableDestination({
    MainActivity.createIntent(it)
}, clearTop = true)
